/*
 * Shared helpers for the request classes in this package: they pass a URL, alone or with a
 * parameter map, to HttpHelper and return the raw response body. A RequestException is rethrown as
 * an AdsError that keeps the exception and its error code.
 */
package com.solsalio.lychee.ads.model.requests;

import com.appstarter.errors.RequestException;
import com.appstarter.net.HttpHelper;
import com.solsalio.lychee.ads.errors.AdsError;

import java.util.Map;

public abstract class ApiRequest {

    static String request(String url) throws AdsError {
        long time = System.currentTimeMillis();
        String response;
        try {
            response = HttpHelper.request(url);
        } catch (RequestException exc) {
            throw new AdsError(exc, exc.getErrorCode());
        }
        time = System.currentTimeMillis();
        return response;
    }

    /**
     * Same as the URL-only form, but sends the given parameter map along with the URL.
     */
    static String request(String url, Map<String, String> params) throws AdsError {
        long time = System.currentTimeMillis();
        String response;
        try {
            response = HttpHelper.request(url, params);
        } catch (RequestException exc) {
            throw new AdsError(exc, exc.getErrorCode());
        }
        time = System.currentTimeMillis();
        return response;
    }
}
