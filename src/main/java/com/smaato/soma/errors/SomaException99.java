/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException99 extends Exception {

    /**
     * constructor
     */
    public SomaException99() {
        super();
    }

    /**
     * constructor
     */
    public SomaException99(Throwable throwable_) {
        super(throwable_);
    }
}
