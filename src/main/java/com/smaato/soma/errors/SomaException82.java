/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException82 extends Exception {

    /**
     * constructor
     */
    public SomaException82() {
        super();
    }

    /**
     * constructor
     */
    public SomaException82(Throwable throwable_) {
        super(throwable_);
    }
}
