/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException67 extends Exception {

    /**
     * constructor
     */
    public SomaException67() {
        super();
    }

    /**
     * constructor
     */
    public SomaException67(Throwable throwable_) {
        super(throwable_);
    }
}
