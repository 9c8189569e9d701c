/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException91 extends Exception {

    /**
     * constructor
     */
    public SomaException91() {
        super();
    }

    /**
     * constructor
     */
    public SomaException91(Throwable throwable_) {
        super(throwable_);
    }
}
