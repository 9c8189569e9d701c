/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException36 extends Exception {

    /**
     * constructor
     */
    public SomaException36() {
        super();
    }

    /**
     * constructor
     */
    public SomaException36(Throwable throwable_) {
        super(throwable_);
    }
}
