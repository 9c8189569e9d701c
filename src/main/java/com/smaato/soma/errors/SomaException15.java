/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException15 extends Exception {

    /**
     * constructor
     */
    public SomaException15() {
        super();
    }

    /**
     * constructor
     */
    public SomaException15(Throwable throwable_) {
        super(throwable_);
    }
}
