package com.solsalio.lychee.ads.errors;

import com.appstarter.exceptions.CodedException;

public class AdsError extends CodedException {

    /**
     * Constructs a new {@code AdsError} with an error code.
     */
    public AdsError(int errorCode) {
        super(errorCode);
    }

    /**
     * Constructs a new {@code AdsError} with the specified cause and an error code.
     */
    public AdsError(Exception e, int errorCode) {
        super(e, errorCode);
    }
}
