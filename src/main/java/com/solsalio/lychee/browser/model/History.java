/*
 * Sugar ORM record for one visited page, with the same stored title, URL, icon and date as a
 * favorite and the same unstored checked flag.
 */
package com.solsalio.lychee.browser.model;

import com.orm.SugarRecord;

public class History extends SugarRecord {
    private String mTitle;
    private String mURL;
    private String mFaviconIcon;
    private long mDate;
    /**
     * Excluded from the table, so it lasts only for the life of the object and reloads as false.
     */
    @com.orm.dsl.Ignore
    private boolean mChecked;

    /**
     * Required by Sugar ORM to instantiate rows loaded from the database.
     */
    public History() {

    }

    /**
     * Leaves the checked flag false.
     */
    public History(String title, String url, String icon, long date) {
        mTitle = title;
        mURL = url;
        mFaviconIcon = icon;
        mDate = date;
    }

    public History(String title, String url, String icon, long date, boolean checked) {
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

    public void setIsChecked(boolean checked) {
        mChecked = checked;
    }
}
