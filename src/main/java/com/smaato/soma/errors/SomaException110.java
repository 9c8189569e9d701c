/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException110 extends Exception {

    /**
     * constructor
     */
    public SomaException110() {
        super();
    }

    /**
     * constructor
     */
    public SomaException110(Throwable throwable_) {
        super(throwable_);
    }
}
