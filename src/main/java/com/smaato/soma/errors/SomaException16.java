/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException16 extends Exception {

    /**
     * constructor
     */
    public SomaException16() {
        super();
    }

    /**
     * constructor
     */
    public SomaException16(Throwable throwable_) {
        super(throwable_);
    }
}
