/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException40 extends Exception {

    /**
     * constructor
     */
    public SomaException40() {
        super();
    }

    /**
     * constructor
     */
    public SomaException40(Throwable throwable_) {
        super(throwable_);
    }
}
