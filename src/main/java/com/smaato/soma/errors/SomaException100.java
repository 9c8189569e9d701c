/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException100 extends Exception {

    /**
     * constructor
     */
    public SomaException100() {
        super();
    }

    /**
     * constructor
     */
    public SomaException100(Throwable throwable_) {
        super(throwable_);
    }
}
