/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException117 extends Exception {

    /**
     * constructor
     */
    public SomaException117() {
        super();
    }

    /**
     * constructor
     */
    public SomaException117(Throwable throwable_) {
        super(throwable_);
    }
}
