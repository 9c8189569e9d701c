/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException105 extends Exception {

    /**
     * constructor
     */
    public SomaException105() {
        super();
    }

    /**
     * constructor
     */
    public SomaException105(Throwable throwable_) {
        super(throwable_);
    }
}
