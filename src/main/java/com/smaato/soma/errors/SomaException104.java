/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException104 extends Exception {

    /**
     * constructor
     */
    public SomaException104() {
        super();
    }

    /**
     * constructor
     */
    public SomaException104(Throwable throwable_) {
        super(throwable_);
    }
}
