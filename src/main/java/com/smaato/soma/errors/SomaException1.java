/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException1 extends Exception {

    /**
     * constructor
     */
    public SomaException1() {
        super();
    }

    /**
     * constructor
     */
    public SomaException1(Throwable throwable_) {
        super(throwable_);
    }
}
