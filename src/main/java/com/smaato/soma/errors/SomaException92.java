/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException92 extends Exception {

    /**
     * constructor
     */
    public SomaException92() {
        super();
    }

    /**
     * constructor
     */
    public SomaException92(Throwable throwable_) {
        super(throwable_);
    }
}
