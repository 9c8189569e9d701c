/*
 * Final checked exception, so it cannot be subclassed; built bare or wrapping a Throwable cause.
 */
package com.smaato.soma.errors;

public final class SomaException107 extends Exception {

    /**
     * constructor
     */
    public SomaException107() {
        super();
    }

    /**
     * constructor
     */
    public SomaException107(Throwable throwable_) {
        super(throwable_);
    }
}
