/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException72 extends Exception {

    /**
     * constructor
     */
    public SomaException72() {
        super();
    }

    /**
     * constructor
     */
    public SomaException72(Throwable throwable_) {
        super(throwable_);
    }
}
