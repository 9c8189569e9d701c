/*
 * Tab storage operations, implemented by TabsInteractor. getCurrentTab returns its result
 * directly; every other method takes the TabsCallback that receives its outcome. In
 * TabsInteractor, every one of these except selectTab delivers its result later from a background
 * task.
 */
package com.solsalio.lychee.tabs.interactor;

import android.content.Context;

import com.solsalio.lychee.tabs.model.Tab;

public interface TabsRepository {
    Tab getCurrentTab();
    void countTabs(TabsCallback callback);
    void loadTabs(TabsCallback callback);
    void loadCurrentTab(TabsCallback callback);

    void selectTab(TabsCallback callback, int tabId);
    void clearTabs(TabsCallback callback, Context ctx);
    void updateTab(TabsCallback callback, Context ctx, String title, String url, byte[] previewBitmapByteStream, int tabId);
    void closeTab(TabsCallback callback, Tab tab);
    void createTabAndSelect(TabsCallback callback, String title, String url, boolean isCurrent, String previewImage);
    void createTabAndOpen(TabsCallback callback, String title, String url, boolean isCurrent, String previewImage);
    void createTab(TabsCallback callback, String title, String url, boolean isCurrent, String previewImage);

}
