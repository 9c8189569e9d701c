/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException11 extends Exception {

    /**
     * constructor
     */
    public SomaException11() {
        super();
    }

    /**
     * constructor
     */
    public SomaException11(Throwable throwable_) {
        super(throwable_);
    }
}
