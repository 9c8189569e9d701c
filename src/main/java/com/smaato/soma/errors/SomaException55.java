/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException55 extends Exception {

    /**
     * constructor
     */
    public SomaException55() {
        super();
    }

    /**
     * constructor
     */
    public SomaException55(Throwable throwable_) {
        super(throwable_);
    }
}
