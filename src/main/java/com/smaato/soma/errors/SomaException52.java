/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException52 extends Exception {

    /**
     * constructor
     */
    public SomaException52() {
        super();
    }

    /**
     * constructor
     */
    public SomaException52(Throwable throwable_) {
        super(throwable_);
    }
}
