/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException13 extends Exception {

    /**
     * constructor
     */
    public SomaException13() {
        super();
    }

    /**
     * constructor
     */
    public SomaException13(Throwable throwable_) {
        super(throwable_);
    }
}
