/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException80 extends Exception {

    /**
     * constructor
     */
    public SomaException80() {
        super();
    }

    /**
     * constructor
     */
    public SomaException80(Throwable throwable_) {
        super(throwable_);
    }
}
