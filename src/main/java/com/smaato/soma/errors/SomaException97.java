/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException97 extends Exception {

    /**
     * constructor
     */
    public SomaException97() {
        super();
    }

    /**
     * constructor
     */
    public SomaException97(Throwable throwable_) {
        super(throwable_);
    }
}
