/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException2 extends Exception {

    /**
     * constructor
     */
    public SomaException2() {
        super();
    }

    /**
     * constructor
     */
    public SomaException2(Throwable throwable_) {
        super(throwable_);
    }
}
