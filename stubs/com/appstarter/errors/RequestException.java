// Stand-in for com.appstarter.errors.RequestException of the unpublished in-house com.appstarter
// library: a failed HTTP request, coded with the HTTP status, or with HttpHelper's network-error
// code (-1) when no response came.
package com.appstarter.errors;

import com.appstarter.exceptions.CodedException;

public class RequestException extends CodedException {

    public RequestException(int errorCode) {
        super(errorCode);
    }

    public RequestException(Exception cause, int errorCode) {
        super(cause, errorCode);
    }
}
