/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException17 extends Exception {

    /**
     * constructor
     */
    public SomaException17() {
        super();
    }

    /**
     * constructor
     */
    public SomaException17(Throwable throwable_) {
        super(throwable_);
    }
}
