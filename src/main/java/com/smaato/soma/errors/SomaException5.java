/*
 * Abstract checked exception base, extended by SomaException18; only subclasses can be
 * instantiated, bare or with a cause.
 */
package com.smaato.soma.errors;

public abstract class SomaException5 extends Exception {

    /**
     * constructor
     */
    public SomaException5() {
        super();
    }

    /**
     * constructor
     */
    public SomaException5(Throwable throwable_) {
        super(throwable_);
    }
}
