/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException94 extends Exception {

    /**
     * constructor
     */
    public SomaException94() {
        super();
    }

    /**
     * constructor
     */
    public SomaException94(Throwable throwable_) {
        super(throwable_);
    }
}
