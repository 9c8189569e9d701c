/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException77 extends Exception {

    /**
     * constructor
     */
    public SomaException77() {
        super();
    }

    /**
     * constructor
     */
    public SomaException77(Throwable throwable_) {
        super(throwable_);
    }
}
