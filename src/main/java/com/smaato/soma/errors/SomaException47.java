/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException47 extends Exception {

    /**
     * constructor
     */
    public SomaException47() {
        super();
    }

    /**
     * constructor
     */
    public SomaException47(Throwable throwable_) {
        super(throwable_);
    }
}
