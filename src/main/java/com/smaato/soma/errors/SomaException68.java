/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException68 extends Exception {

    /**
     * constructor
     */
    public SomaException68() {
        super();
    }

    /**
     * constructor
     */
    public SomaException68(Throwable throwable_) {
        super(throwable_);
    }
}
