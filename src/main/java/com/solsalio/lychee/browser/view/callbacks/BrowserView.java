package com.solsalio.lychee.browser.view.callbacks;

import android.content.Context;

import com.solsalio.lychee.browser.model.SearchItem;
import com.solsalio.lychee.browser.model.UrlHolder;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.tabs.model.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * A View to the Browser UI.
 */
public interface BrowserView {
    Context getContext();

    void refreshTabs();

    void setTabCount(int size);

    void clearTabs();

    void closeTab(Tab tab);

    void selectTab(int position);

    void addTab(Tab tab);

    void hideTabs();

    /**
     * Switches the browser menu into the given mode; the mode values are defined by callers.
     */
    void setMenuMode(int mode);

    void showMenu();

    void hideMenu();

    void setToolbarColor(int color);

    void openUrl(UrlHolder holder);

    void showMessage(String message);

    void setTabTitle(int position, String title);

    void showTabs(ArrayList<Tab> tabs);

    void showSearchBox();

    void hideSearchBox();

    void setLoadingProgress(int progress);

    /**
     * Shows search suggestions for the typed address.
     */
    void showSearchResults(List<SearchItem> searchItems, String address);

    void showNewTab();

    void hideNewTab();

    void showMedia(Media m, List<Media> mediaList);

    void showMediaList(Media item, List<Media> list);
}
