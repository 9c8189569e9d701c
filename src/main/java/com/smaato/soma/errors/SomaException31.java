/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException31 extends Exception {

    /**
     * constructor
     */
    public SomaException31() {
        super();
    }

    /**
     * constructor
     */
    public SomaException31(Throwable throwable_) {
        super(throwable_);
    }
}
