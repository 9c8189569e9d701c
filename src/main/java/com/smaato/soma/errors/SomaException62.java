/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException62 extends Exception {

    /**
     * constructor
     */
    public SomaException62() {
        super();
    }

    /**
     * constructor
     */
    public SomaException62(Throwable throwable_) {
        super(throwable_);
    }
}
