/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException85 extends Exception {

    /**
     * constructor
     */
    public SomaException85() {
        super();
    }

    /**
     * constructor
     */
    public SomaException85(Throwable throwable_) {
        super(throwable_);
    }
}
