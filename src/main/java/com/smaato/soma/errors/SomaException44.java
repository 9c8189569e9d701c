/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException44 extends Exception {

    /**
     * constructor
     */
    public SomaException44() {
        super();
    }

    /**
     * constructor
     */
    public SomaException44(Throwable throwable_) {
        super(throwable_);
    }
}
