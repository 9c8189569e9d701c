/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException70 extends Exception {

    /**
     * constructor
     */
    public SomaException70() {
        super();
    }

    /**
     * constructor
     */
    public SomaException70(Throwable throwable_) {
        super(throwable_);
    }
}
