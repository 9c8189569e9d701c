package com.smaato.soma;

/**
 * Error codes carried by ErrorCodeException.
 */
public enum ErrorCode {
    NO_ERROR
}
