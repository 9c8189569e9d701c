/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException20 extends Exception {

    /**
     * constructor
     */
    public SomaException20() {
        super();
    }

    /**
     * constructor
     */
    public SomaException20(Throwable throwable_) {
        super(throwable_);
    }
}
