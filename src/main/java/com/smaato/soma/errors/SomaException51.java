/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException51 extends Exception {

    /**
     * constructor
     */
    public SomaException51() {
        super();
    }

    /**
     * constructor
     */
    public SomaException51(Throwable throwable_) {
        super(throwable_);
    }
}
