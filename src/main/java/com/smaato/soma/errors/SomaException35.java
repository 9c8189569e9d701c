/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException35 extends Exception {

    /**
     * constructor
     */
    public SomaException35() {
        super();
    }

    /**
     * constructor
     */
    public SomaException35(Throwable throwable_) {
        super(throwable_);
    }
}
