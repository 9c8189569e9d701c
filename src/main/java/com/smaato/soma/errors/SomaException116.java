/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException116 extends Exception {

    /**
     * constructor
     */
    public SomaException116() {
        super();
    }

    /**
     * constructor
     */
    public SomaException116(Throwable throwable_) {
        super(throwable_);
    }
}
