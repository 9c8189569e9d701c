/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException84 extends Exception {

    /**
     * constructor
     */
    public SomaException84() {
        super();
    }

    /**
     * constructor
     */
    public SomaException84(Throwable throwable_) {
        super(throwable_);
    }
}
