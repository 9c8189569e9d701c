/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException10 extends Exception {

    /**
     * constructor
     */
    public SomaException10() {
        super();
    }

    /**
     * constructor
     */
    public SomaException10(Throwable throwable_) {
        super(throwable_);
    }
}
