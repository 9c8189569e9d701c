/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException19 extends Exception {

    /**
     * constructor
     */
    public SomaException19() {
        super();
    }

    /**
     * constructor
     */
    public SomaException19(Throwable throwable_) {
        super(throwable_);
    }
}
