package com.smaato.soma.errors;

/**
 * Checked exception thrown when a response status cannot be parsed; the Throwable constructor
 * stores its argument as getCause().
 */
public class ResponseStatusParseException extends Exception {

    /**
     * constructor
     */
    public ResponseStatusParseException(Throwable throwable_) {
        super(throwable_);
    }
}
