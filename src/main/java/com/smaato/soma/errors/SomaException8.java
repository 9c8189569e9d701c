/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException8 extends Exception {

    /**
     * constructor
     */
    public SomaException8() {
        super();
    }

    /**
     * constructor
     */
    public SomaException8(Throwable throwable_) {
        super(throwable_);
    }
}
