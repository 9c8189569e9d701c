/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException65 extends Exception {

    /**
     * constructor
     */
    public SomaException65() {
        super();
    }

    /**
     * constructor
     */
    public SomaException65(Throwable throwable_) {
        super(throwable_);
    }
}
