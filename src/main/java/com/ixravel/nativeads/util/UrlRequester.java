package com.ixravel.nativeads.util;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fires the impression and click-tracking requests of an ad. Call it off the main thread.
 */
public class UrlRequester {

    /**
     * One GET of the URL; the body is read and dropped. An empty URL or any failure is only logged,
     * nothing is thrown.
     */
    public static void request(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // drain, so the connection can be reused
                }
                in.close();
            }
        } catch (Exception e) {
            Log.w("UrlRequester", "request failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
