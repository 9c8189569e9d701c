// Stand-in for com.appstarter.net.UrlUtils of the unpublished in-house com.appstarter library:
// URL-encodes a value as UTF-8.
package com.appstarter.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
