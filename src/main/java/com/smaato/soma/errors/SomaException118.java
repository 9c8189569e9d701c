/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException118 extends Exception {

    /**
     * constructor
     */
    public SomaException118() {
        super();
    }

    /**
     * constructor
     */
    public SomaException118(Throwable throwable_) {
        super(throwable_);
    }
}
