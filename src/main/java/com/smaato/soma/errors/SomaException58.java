/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException58 extends Exception {

    /**
     * constructor
     */
    public SomaException58() {
        super();
    }

    /**
     * constructor
     */
    public SomaException58(Throwable throwable_) {
        super(throwable_);
    }
}
