/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException6 extends Exception {

    /**
     * constructor
     */
    public SomaException6() {
        super();
    }

    /**
     * constructor
     */
    public SomaException6(Throwable throwable_) {
        super(throwable_);
    }
}
