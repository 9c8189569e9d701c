package com.ixravel.nativeads.exceptions;

/**
 * The ad server answered without an ad (no "native_ad" element in the page).
 */
public class NoAdException extends Exception {

    public NoAdException() {
        super("No ad available");
    }
}
