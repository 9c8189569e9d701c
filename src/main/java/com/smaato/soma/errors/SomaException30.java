/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException30 extends Exception {

    /**
     * constructor
     */
    public SomaException30() {
        super();
    }

    /**
     * constructor
     */
    public SomaException30(Throwable throwable_) {
        super(throwable_);
    }
}
