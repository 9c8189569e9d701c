/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException61 extends Exception {

    /**
     * constructor
     */
    public SomaException61() {
        super();
    }

    /**
     * constructor
     */
    public SomaException61(Throwable throwable_) {
        super(throwable_);
    }
}
