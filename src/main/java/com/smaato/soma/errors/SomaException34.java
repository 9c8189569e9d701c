/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException34 extends Exception {

    /**
     * constructor
     */
    public SomaException34() {
        super();
    }

    /**
     * constructor
     */
    public SomaException34(Throwable throwable_) {
        super(throwable_);
    }
}
