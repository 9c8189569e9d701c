/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException112 extends Exception {

    /**
     * constructor
     */
    public SomaException112() {
        super();
    }

    /**
     * constructor
     */
    public SomaException112(Throwable throwable_) {
        super(throwable_);
    }
}
