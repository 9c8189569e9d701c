/*
 * Parses a response status string ignoring case: "success" gives SUCCESS, "error" gives ERROR, and
 * any other text, including "MEDIATION", gives null.
 */
package com.smaato.soma.status;

import com.smaato.soma.errors.ResponseStatusParseException;

public enum ResponseStatus {
    MEDIATION,
    SUCCESS,
    ERROR;

    private static String successName = "SUCCESS";
    private static String errorName = "ERROR";

    /**
     * transforms a represented string into a ResponseStatus object
     * @param str_ represented String
     * @return ResponseStatus
     */
    public static ResponseStatus fromString(String str_) throws ResponseStatusParseException {
        ResponseStatus localResponseStatus;
        try {
            if(str_.equalsIgnoreCase(successName))
                localResponseStatus = SUCCESS;
            else if(str_.equalsIgnoreCase(errorName))
                localResponseStatus = ERROR;
            else
                localResponseStatus = null;
        } catch (RuntimeException e) {
            // A null str_ makes equalsIgnoreCase throw NullPointerException, which this catch
            // rethrows as is instead of wrapping it in ResponseStatusParseException.
            throw e;
        } catch (Exception e) {
            throw new ResponseStatusParseException(e);
        }
        return localResponseStatus;
    }
}
