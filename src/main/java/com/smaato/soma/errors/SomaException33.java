/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException33 extends Exception {

    /**
     * constructor
     */
    public SomaException33() {
        super();
    }

    /**
     * constructor
     */
    public SomaException33(Throwable throwable_) {
        super(throwable_);
    }
}
