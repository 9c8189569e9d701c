/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException88 extends Exception {

    /**
     * constructor
     */
    public SomaException88() {
        super();
    }

    /**
     * constructor
     */
    public SomaException88(Throwable throwable_) {
        super(throwable_);
    }
}
