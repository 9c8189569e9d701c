/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException3 extends Exception {

    /**
     * constructor
     */
    public SomaException3() {
        super();
    }

    /**
     * constructor
     */
    public SomaException3(Throwable throwable_) {
        super(throwable_);
    }
}
