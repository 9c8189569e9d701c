/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException79 extends Exception {

    /**
     * constructor
     */
    public SomaException79() {
        super();
    }

    /**
     * constructor
     */
    public SomaException79(Throwable throwable_) {
        super(throwable_);
    }
}
