/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException37 extends Exception {

    /**
     * constructor
     */
    public SomaException37() {
        super();
    }

    /**
     * constructor
     */
    public SomaException37(Throwable throwable_) {
        super(throwable_);
    }
}
