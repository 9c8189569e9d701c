/*
 * Wraps one URL that openUrl hands to the view's showUrl.
 */
package com.solsalio.lychee.browser.model;

public class UrlHolder {
    private String url;

    public UrlHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
