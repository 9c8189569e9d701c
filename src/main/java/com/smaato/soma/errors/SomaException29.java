/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException29 extends Exception {

    /**
     * constructor
     */
    public SomaException29() {
        super();
    }

    /**
     * constructor
     */
    public SomaException29(Throwable throwable_) {
        super(throwable_);
    }
}
