/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException46 extends Exception {

    /**
     * constructor
     */
    public SomaException46() {
        super();
    }

    /**
     * constructor
     */
    public SomaException46(Throwable throwable_) {
        super(throwable_);
    }
}
