/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException27 extends Exception {

    /**
     * constructor
     */
    public SomaException27() {
        super();
    }

    /**
     * constructor
     */
    public SomaException27(Throwable throwable_) {
        super(throwable_);
    }
}
