/*
 * Subclass of SomaException28, so a catch for SomaException28 also catches it; both constructors
 * forward directly.
 */
package com.smaato.soma.errors;

public class SomaException43 extends SomaException28 {

    /**
     * constructor
     */
    public SomaException43() {
        super();
    }

    /**
     * constructor
     */
    public SomaException43(Throwable throwable_) {
        super(throwable_);
    }
}
