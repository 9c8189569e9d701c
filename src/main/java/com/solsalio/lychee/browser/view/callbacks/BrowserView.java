/*
 * Callbacks that the browser screen implements so that other code can drive its UI. They cover
 * tabs (show, restore, count, open, close extra ones), back and forward navigation, URL display,
 * search with suggestion items, download counts, Hexlock and VPN prompts, storage permission
 * requests, and opening an image or a video together with its list of media. getContext hands
 * callers a Context without tying them to the screen class.
 */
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

    void showMenu();

    void setTabCount(int size);

    void confirmExit();

    void showTab(Tab tab);

    void incrementSuccessfulDownloads(int count);

    void restoreTab(Tab tab);

    void requestStoragePermissions();

    /**
     * Gives the blank tab the id of the tab just created.
     */
    void assignTabIdToBlankTab(int tabId);

    void goBack();

    void goForward();

    void openNewTabAnimated(int tabId);

    void showUrl(UrlHolder holder);

    void search(String term);

    void loadTabUrl(int tabId, String url);

    void closeExcessTabs(ArrayList<Tab> tabs);

    void showHexlockPasscodeDialog();

    void showHexlockUpdateDialog();

    void showDownloadCount(int count);

    void setupAdapter(List<SearchItem> searchItems, String term);

    void showVpnInstalled();

    void showVpnNotInstalled();

    void openImageViewer(Media m, List<Media> mediaList);

    void openVideoPlayer(Media item, List<Media> list);
}
