/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException56 extends Exception {

    /**
     * constructor
     */
    public SomaException56() {
        super();
    }

    /**
     * constructor
     */
    public SomaException56(Throwable throwable_) {
        super(throwable_);
    }
}
