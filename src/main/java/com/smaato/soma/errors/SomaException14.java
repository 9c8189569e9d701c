/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException14 extends Exception {

    /**
     * constructor
     */
    public SomaException14() {
        super();
    }

    /**
     * constructor
     */
    public SomaException14(Throwable throwable_) {
        super(throwable_);
    }
}
