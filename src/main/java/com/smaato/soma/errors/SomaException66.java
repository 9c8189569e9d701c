/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException66 extends Exception {

    /**
     * constructor
     */
    public SomaException66() {
        super();
    }

    /**
     * constructor
     */
    public SomaException66(Throwable throwable_) {
        super(throwable_);
    }
}
