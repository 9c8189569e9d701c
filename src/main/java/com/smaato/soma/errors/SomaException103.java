/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException103 extends Exception {

    /**
     * constructor
     */
    public SomaException103() {
        super();
    }

    /**
     * constructor
     */
    public SomaException103(Throwable throwable_) {
        super(throwable_);
    }
}
