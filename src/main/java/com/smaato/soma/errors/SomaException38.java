/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException38 extends Exception {

    /**
     * constructor
     */
    public SomaException38() {
        super();
    }

    /**
     * constructor
     */
    public SomaException38(Throwable throwable_) {
        super(throwable_);
    }
}
