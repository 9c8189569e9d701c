/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException69 extends Exception {

    /**
     * constructor
     */
    public SomaException69() {
        super();
    }

    /**
     * constructor
     */
    public SomaException69(Throwable throwable_) {
        super(throwable_);
    }
}
