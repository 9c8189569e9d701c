/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException4 extends Exception {

    /**
     * constructor
     */
    public SomaException4() {
        super();
    }

    /**
     * constructor
     */
    public SomaException4(Throwable throwable_) {
        super(throwable_);
    }
}
