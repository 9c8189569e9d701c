/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException23 extends Exception {

    /**
     * constructor
     */
    public SomaException23() {
        super();
    }

    /**
     * constructor
     */
    public SomaException23(Throwable throwable_) {
        super(throwable_);
    }
}
