/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException109 extends Exception {

    /**
     * constructor
     */
    public SomaException109() {
        super();
    }

    /**
     * constructor
     */
    public SomaException109(Throwable throwable_) {
        super(throwable_);
    }
}
