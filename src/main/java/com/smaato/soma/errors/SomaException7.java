/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException7 extends Exception {

    /**
     * constructor
     */
    public SomaException7() {
        super();
    }

    /**
     * constructor
     */
    public SomaException7(Throwable throwable_) {
        super(throwable_);
    }
}
