/*
 * Holds one tab record that Sugar ORM persists: its title, preview image path, URL, a flag for
 * whether it is the current tab, and an integer tab id. The tab id is a field of its own, separate
 * from the record id that SugarRecord manages.
 */
package com.solsalio.lychee.tabs.model;

import com.orm.SugarRecord;

/**
 * A tab with its title, preview image path and URL.
 */
public class Tab extends SugarRecord {

    private String mTitle;
    private String mPreviewImagePath;
    private String mURL;

    /**
     * Marks the current tab. When the current tab is closed, TabsPresenter.closeTab moves this
     * flag to another tab.
     */
    private boolean mCurrent;
    private int mTabId;


    /**
     * Sugar ORM needs a no-argument constructor so it can build records when it reads them back.
     */
    public Tab() {
    }

    public Tab(String title, String previewImagePath, String url, boolean current, int tabID) {
        mTitle = title;
        mPreviewImagePath = previewImagePath;
        mURL = url;
        mCurrent = current;
        mTabId = tabID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPreviewImagePath() {
        return mPreviewImagePath;
    }

    public void setPreviewImagePath(String previewImagePath) {
        this.mPreviewImagePath = previewImagePath;
    }

    public String getUrl() {
        return mURL;
    }

    public void setUrl(String url) {
        mURL = url;
    }

    public boolean isCurrent() {
        return this.mCurrent;
    }

    public void setCurrent(boolean current) {
        this.mCurrent = current;
    }

    public int getTabId() {
        return mTabId;
    }

    public void setTabId(int tabId) {
        this.mTabId = tabId;
    }
}
