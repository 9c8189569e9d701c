/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException81 extends Exception {

    /**
     * constructor
     */
    public SomaException81() {
        super();
    }

    /**
     * constructor
     */
    public SomaException81(Throwable throwable_) {
        super(throwable_);
    }
}
