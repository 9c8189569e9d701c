/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException24 extends Exception {

    /**
     * constructor
     */
    public SomaException24() {
        super();
    }

    /**
     * constructor
     */
    public SomaException24(Throwable throwable_) {
        super(throwable_);
    }
}
