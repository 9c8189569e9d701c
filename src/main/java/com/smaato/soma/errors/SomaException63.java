/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException63 extends Exception {

    /**
     * constructor
     */
    public SomaException63() {
        super();
    }

    /**
     * constructor
     */
    public SomaException63(Throwable throwable_) {
        super(throwable_);
    }
}
