/*
 * Sugar ORM record for one saved favorite: its title, URL, icon string and date are persisted as
 * columns, while the checked flag lives only in memory.
 */
package com.solsalio.lychee.browser.model;

import com.orm.SugarRecord;

public class Favorites extends SugarRecord {
    private String mTitle;
    private String mURL;
    private String mFaviconIcon;
    private long mDate;
    /**
     * Ignored by Sugar ORM, so the flag is never stored and records read back from the database
     * start with false.
     */
    @com.orm.dsl.Ignore
    private boolean mChecked;

    /**
     * Sugar ORM needs this no-argument constructor to build the records it reads back.
     */
    public Favorites() {

    }

    public Favorites(String title, String url, String icon, long date) {
        mTitle = title;
        mURL = url;
        mFaviconIcon = icon;
        mDate = date;
    }

    public Favorites(String title, String url, String icon, long date, boolean checked) {
        mTitle = title;
        mURL = url;
        mFaviconIcon = icon;
        mDate = date;
        mChecked = checked;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mURL;
    }

    public void setUrl(String url) {
        this.mURL = url;
    }

    public String getFaviconIcon() {
        return mFaviconIcon;
    }

    public void setFaviconIcon(String icon) {
        this.mFaviconIcon = icon;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Changes only the in-memory flag; saving the record leaves nothing of it in the table.
     */
    public void setIsChecked(boolean checked) {
        mChecked = checked;
    }
}
