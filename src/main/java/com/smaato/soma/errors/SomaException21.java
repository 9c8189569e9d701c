/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException21 extends Exception {

    /**
     * constructor
     */
    public SomaException21() {
        super();
    }

    /**
     * constructor
     */
    public SomaException21(Throwable throwable_) {
        super(throwable_);
    }
}
