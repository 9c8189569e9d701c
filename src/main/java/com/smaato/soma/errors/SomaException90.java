/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException90 extends Exception {

    /**
     * constructor
     */
    public SomaException90() {
        super();
    }

    /**
     * constructor
     */
    public SomaException90(Throwable throwable_) {
        super(throwable_);
    }
}
