/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException101 extends Exception {

    /**
     * constructor
     */
    public SomaException101() {
        super();
    }

    /**
     * constructor
     */
    public SomaException101(Throwable throwable_) {
        super(throwable_);
    }
}
