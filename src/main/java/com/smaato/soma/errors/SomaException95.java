/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException95 extends Exception {

    /**
     * constructor
     */
    public SomaException95() {
        super();
    }

    /**
     * constructor
     */
    public SomaException95(Throwable throwable_) {
        super(throwable_);
    }
}
