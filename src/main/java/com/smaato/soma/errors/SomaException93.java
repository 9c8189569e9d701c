/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException93 extends Exception {

    /**
     * constructor
     */
    public SomaException93() {
        super();
    }

    /**
     * constructor
     */
    public SomaException93(Throwable throwable_) {
        super(throwable_);
    }
}
