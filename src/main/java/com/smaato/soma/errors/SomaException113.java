/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException113 extends Exception {

    /**
     * constructor
     */
    public SomaException113() {
        super();
    }

    /**
     * constructor
     */
    public SomaException113(Throwable throwable_) {
        super(throwable_);
    }
}
