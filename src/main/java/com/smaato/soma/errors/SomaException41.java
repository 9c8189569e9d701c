/*
 * Checked exception whose second constructor wraps a Throwable, making getCause return it.
 */
package com.smaato.soma.errors;

public class SomaException41 extends Exception {

    /**
     * constructor
     */
    public SomaException41() {
        super();
    }

    /**
     * constructor
     */
    public SomaException41(Throwable throwable_) {
        super(throwable_);
    }
}
