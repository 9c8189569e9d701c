/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException111 extends Exception {

    /**
     * constructor
     */
    public SomaException111() {
        super();
    }

    /**
     * constructor
     */
    public SomaException111(Throwable throwable_) {
        super(throwable_);
    }
}
