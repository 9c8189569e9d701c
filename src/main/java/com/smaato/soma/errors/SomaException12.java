/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException12 extends Exception {

    /**
     * constructor
     */
    public SomaException12() {
        super();
    }

    /**
     * constructor
     */
    public SomaException12(Throwable throwable_) {
        super(throwable_);
    }
}
