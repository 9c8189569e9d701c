/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException53 extends Exception {

    /**
     * constructor
     */
    public SomaException53() {
        super();
    }

    /**
     * constructor
     */
    public SomaException53(Throwable throwable_) {
        super(throwable_);
    }
}
