/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException39 extends Exception {

    /**
     * constructor
     */
    public SomaException39() {
        super();
    }

    /**
     * constructor
     */
    public SomaException39(Throwable throwable_) {
        super(throwable_);
    }
}
