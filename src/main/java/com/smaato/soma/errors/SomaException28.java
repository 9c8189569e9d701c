/*
 * Checked exception, extended by SomaException43, built bare or wrapping a Throwable cause.
 */
package com.smaato.soma.errors;

public class SomaException28 extends Exception {

    /**
     * constructor
     */
    public SomaException28() {
        super();
    }

    /**
     * constructor
     */
    public SomaException28(Throwable throwable_) {
        super(throwable_);
    }
}
