/*
 * Checked exception that keeps a caller-supplied message and ErrorCode in public fields; super()
 * leaves Throwable's own message null.
 */
package com.smaato.soma.errors;

import com.smaato.soma.ErrorCode;

public class ErrorCodeException extends Exception {

    public String message;
    public ErrorCode errorCode;
    
    /**
     * constructor
     */
    public ErrorCodeException(String message_, ErrorCode errorCode_) {
        super();
        message = "";
        errorCode = ErrorCode.NO_ERROR;
        message = message_;
        errorCode = errorCode_;
    }
}
