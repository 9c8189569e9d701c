/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException115 extends Exception {

    /**
     * constructor
     */
    public SomaException115() {
        super();
    }

    /**
     * constructor
     */
    public SomaException115(Throwable throwable_) {
        super(throwable_);
    }
}
