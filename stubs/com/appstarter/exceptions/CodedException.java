// Stand-in for com.appstarter.exceptions.CodedException of the unpublished in-house com.appstarter
// library: an Exception carrying an int error code.
package com.appstarter.exceptions;

public class CodedException extends Exception {

    private final int errorCode;

    public CodedException(int errorCode) {
        super("Error code " + errorCode);
        this.errorCode = errorCode;
    }

    public CodedException(Exception cause, int errorCode) {
        super("Error code " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
