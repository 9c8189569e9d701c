/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException45 extends Exception {

    /**
     * constructor
     */
    public SomaException45() {
        super();
    }

    /**
     * constructor
     */
    public SomaException45(Throwable throwable_) {
        super(throwable_);
    }
}
