/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException106 extends Exception {

    /**
     * constructor
     */
    public SomaException106() {
        super();
    }

    /**
     * constructor
     */
    public SomaException106(Throwable throwable_) {
        super(throwable_);
    }
}
