/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException102 extends Exception {

    /**
     * constructor
     */
    public SomaException102() {
        super();
    }

    /**
     * constructor
     */
    public SomaException102(Throwable throwable_) {
        super(throwable_);
    }
}
