/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException73 extends Exception {

    /**
     * constructor
     */
    public SomaException73() {
        super();
    }

    /**
     * constructor
     */
    public SomaException73(Throwable throwable_) {
        super(throwable_);
    }
}
