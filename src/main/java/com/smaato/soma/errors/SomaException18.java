/*
 * Final concrete subclass of abstract SomaException5 that forwards both the bare and the
 * cause-wrapping constructors.
 */
package com.smaato.soma.errors;

public final class SomaException18 extends SomaException5 {

    /**
     * constructor
     */
    public SomaException18() {
        super();
    }

    /**
     * constructor
     */
    public SomaException18(Throwable throwable_) {
        super(throwable_);
    }
}
