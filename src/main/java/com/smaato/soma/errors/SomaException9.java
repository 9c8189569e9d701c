/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException9 extends Exception {

    /**
     * constructor
     */
    public SomaException9() {
        super();
    }

    /**
     * constructor
     */
    public SomaException9(Throwable throwable_) {
        super(throwable_);
    }
}
