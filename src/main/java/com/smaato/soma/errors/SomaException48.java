/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException48 extends Exception {

    /**
     * constructor
     */
    public SomaException48() {
        super();
    }

    /**
     * constructor
     */
    public SomaException48(Throwable throwable_) {
        super(throwable_);
    }
}
