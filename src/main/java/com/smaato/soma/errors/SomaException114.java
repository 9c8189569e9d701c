/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException114 extends Exception {

    /**
     * constructor
     */
    public SomaException114() {
        super();
    }

    /**
     * constructor
     */
    public SomaException114(Throwable throwable_) {
        super(throwable_);
    }
}
