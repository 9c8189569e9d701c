/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException26 extends Exception {

    /**
     * constructor
     */
    public SomaException26() {
        super();
    }

    /**
     * constructor
     */
    public SomaException26(Throwable throwable_) {
        super(throwable_);
    }
}
