/*
 * Checked exception built either bare or with a Throwable stored as its cause.
 */
package com.smaato.soma.errors;

public class SomaException57 extends Exception {

    /**
     * constructor
     */
    public SomaException57() {
        super();
    }

    /**
     * constructor
     */
    public SomaException57(Throwable throwable_) {
        super(throwable_);
    }
}
