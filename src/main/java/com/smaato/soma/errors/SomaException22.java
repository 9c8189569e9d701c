/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException22 extends Exception {

    /**
     * constructor
     */
    public SomaException22() {
        super();
    }

    /**
     * constructor
     */
    public SomaException22(Throwable throwable_) {
        super(throwable_);
    }
}
