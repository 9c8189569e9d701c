/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException42 extends Exception {

    /**
     * constructor
     */
    public SomaException42() {
        super();
    }

    /**
     * constructor
     */
    public SomaException42(Throwable throwable_) {
        super(throwable_);
    }
}
