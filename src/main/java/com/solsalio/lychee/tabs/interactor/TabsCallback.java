/*
 * Results that tab storage operations deliver back to their caller, one method per operation:
 * counts, loaded tabs, new tab ids and success flags.
 */
package com.solsalio.lychee.tabs.interactor;

import com.solsalio.lychee.tabs.model.Tab;

import java.util.ArrayList;

public interface TabsCallback {
    void onTabCount(int count);
    void onTabsLoaded(ArrayList<Tab>tabs);
    void onCurrentTabLoaded(Tab tab);
    void onTabCreatedAndSelected(int newTabId);
    void onTabCreatedAndOpened(int newTabId);
    void onTabCreated(int newTabId, String url);
    void onPreviewSaved(Boolean previewSaved);
    void onTabsCleared(Boolean result);
    void onTabClosed(Boolean result);
}
