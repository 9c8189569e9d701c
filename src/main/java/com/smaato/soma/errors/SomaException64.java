/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException64 extends Exception {

    /**
     * constructor
     */
    public SomaException64() {
        super();
    }

    /**
     * constructor
     */
    public SomaException64(Throwable throwable_) {
        super(throwable_);
    }
}
