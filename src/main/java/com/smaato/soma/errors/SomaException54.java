/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException54 extends Exception {

    /**
     * constructor
     */
    public SomaException54() {
        super();
    }

    /**
     * constructor
     */
    public SomaException54(Throwable throwable_) {
        super(throwable_);
    }
}
