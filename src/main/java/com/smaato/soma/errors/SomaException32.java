/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException32 extends Exception {

    /**
     * constructor
     */
    public SomaException32() {
        super();
    }

    /**
     * constructor
     */
    public SomaException32(Throwable throwable_) {
        super(throwable_);
    }
}
