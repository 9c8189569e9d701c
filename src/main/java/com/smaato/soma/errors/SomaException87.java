/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException87 extends Exception {

    /**
     * constructor
     */
    public SomaException87() {
        super();
    }

    /**
     * constructor
     */
    public SomaException87(Throwable throwable_) {
        super(throwable_);
    }
}
