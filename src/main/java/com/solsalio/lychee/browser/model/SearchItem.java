/*
 * Holds one suggestion row; the presenter keeps or drops an item by whether its title contains the
 * typed query, ignoring case.
 */
package com.solsalio.lychee.browser.model;

public class SearchItem {
    private String title;

    private String url;
    private long date;

    public SearchItem() {

    }

    public SearchItem(String query, String url, long date) {
        this.title = query;
        this.url = url;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
      return url;
    }
}
