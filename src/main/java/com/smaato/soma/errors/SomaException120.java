/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException120 extends Exception {

    /**
     * constructor
     */
    public SomaException120() {
        super();
    }

    /**
     * constructor
     */
    public SomaException120(Throwable throwable_) {
        super(throwable_);
    }
}
