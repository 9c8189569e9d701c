// Stand-in for com.appstarter.net.HttpHelper of the unpublished in-house com.appstarter library: a
// working replacement over HttpURLConnection. request(url) is a GET, request(url, params) a form
// POST; both return the response body, and throw RequestException coded with the HTTP status for
// a non-2xx answer or with NETWORK_ERROR when no answer came.
package com.appstarter.net;

import com.appstarter.errors.RequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpHelper {

    private static final int NETWORK_ERROR = -1;
    private static final int TIMEOUT_MS = 15000;

    public static String request(String url) throws RequestException {
        return request(url, null);
    }

    public static String request(String url, Map<String, String> params) throws RequestException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (params != null) {
                byte[] body = formBody(params).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new RequestException(status);
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            throw new RequestException(e, NETWORK_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String formBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(UrlUtils.encode(param.getKey())).append('=')
                    .append(UrlUtils.encode(param.getValue() == null ? "" : param.getValue()));
        }
        return body.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
