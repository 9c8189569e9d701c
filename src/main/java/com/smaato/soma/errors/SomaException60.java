/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException60 extends Exception {

    /**
     * constructor
     */
    public SomaException60() {
        super();
    }

    /**
     * constructor
     */
    public SomaException60(Throwable throwable_) {
        super(throwable_);
    }
}
