/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException59 extends Exception {

    /**
     * constructor
     */
    public SomaException59() {
        super();
    }

    /**
     * constructor
     */
    public SomaException59(Throwable throwable_) {
        super(throwable_);
    }
}
