/*
 * Final checked exception, so it cannot be subclassed; built bare or wrapping a Throwable cause.
 */
package com.smaato.soma.errors;

public final class SomaException108 extends Exception {

    /**
     * constructor
     */
    public SomaException108() {
        super();
    }

    /**
     * constructor
     */
    public SomaException108(Throwable throwable_) {
        super(throwable_);
    }
}
