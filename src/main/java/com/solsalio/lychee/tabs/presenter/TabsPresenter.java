/*
 * Loads tabs through a TabsInteractor, builds the row list the view shows, and forwards close,
 * select and close-all actions to both the interactor and the attached TabsView. The rows can
 * include null placeholders at native-ad slots. onTabsLoaded fills tabs, items and adPositions, so
 * closeTab and selectTab only work after a load has completed while a view was attached. tabs
 * keeps only the real tabs. items keeps the displayed rows, where a closed tab becomes a null
 * entry. Ad slots are listed in adPositions, which is null when ads are off; isTabPosition reads
 * it.
 */
package com.solsalio.lychee.tabs.presenter;

import mortar.Presenter;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.tabs.interactor.TabsCallback;
import com.solsalio.lychee.tabs.interactor.TabsInteractor;
import com.solsalio.lychee.tabs.interactor.TabsRepository;
import com.solsalio.lychee.tabs.model.Tab;
import com.solsalio.lychee.tabs.view.contract.TabsView;

import java.util.ArrayList;
import java.util.TreeSet;

public class TabsPresenter extends Presenter<TabsView> implements TabsCallback {

    /**
     * Real tabs only. After a close, its size is the number of tabs still open.
     */
    private ArrayList<Tab> tabs;
    /**
     * Displayed rows, in the same order as tabs, with null at each ad slot. A closed tab is
     * replaced by null instead of being removed, so the indices of later rows and ad slots stay
     * valid.
     */
    private ArrayList<Tab> items;
    /**
     * Indices into items that hold ad placeholders, stored as a raw TreeSet of Integer.
     */
    private TreeSet adPositions;

    private TabsRepository interactor = new TabsInteractor();

    @Override
    protected mortar.bundler.BundleService extractBundleService(TabsView view) {
        return mortar.bundler.BundleService.getBundleService(view.getContext());
    }

    /**
     * The interactor answers through the TabsCallback methods; only onTabsLoaded does any work
     * here.
     */
    public void load() {
        interactor.loadTabs(this);
    }

    /**
     * Returns true for every row when ads are off. Rows of closed tabs are null and still count as
     * tab positions, so callers must check for null themselves.
     */
    public boolean isTabPosition(int i) {
        return adPositions == null || !adPositions.contains(i);
    }

    /**
     * position indexes items, not tabs, so ad rows and closed rows are counted.
     */
    public void closeTab(int position) {
        try {
            // Only the upper bound is checked. A negative position such as -1, or items still null
            // before a load, makes the code throw, and the catch below absorbs it.
            if (position < items.size()) {
                Tab tab = items.get(position);
                if (tab != null) {
                    // When the closed tab was current, the flag passes to the last live tab found
                    // scanning from the end. The scan skips ad slots, null rows and the closed tab
                    // itself. Example: for rows [A, B(current), ad, C], closing B makes C current.
                    if (tab.isCurrent())
                        for (int i = items.size() - 1; i >= 0; i--) {
                            if (isTabPosition(i)) {
                                Tab t = items.get(i);
                                if (t != null && !tab.equals(t)) {
                                    t.setCurrent(true);
                                    items.set(i, t);
                                    break;
                                }
                            }
                        }
                    tabs.remove(tab);
                    // The slot becomes null instead of being removed, which keeps the fixed ad
                    // indices aligned with the rows.
                    items.set(position, null);

                    // The interactor is told about the close only while a view is attached.
                    // showTabsAfterClose runs synchronously inside the caller's swipe handling.
                    if (getView() != null) {
                        interactor.closeTab(this, tab);
                        getView().showTabsAfterClose(tab.getTabId(), items, tabs.size());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the selection through the interactor, then lets the view finish with the selection
     * result.
     */
    public void selectTab(int position) {
        try {
            if (position < items.size()) {

                Tab tab = items.get(position);
                if (tab != null && getView() != null) {
                    interactor.selectTab(this, tab.getTabId());
                    getView().finishWithSelectedTab();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the displayed rows. tabs and adPositions keep their old values until the next
     * load.
     */
    public void closeAllTabs() {
        if (items != null && getView() != null) {
            interactor.clearTabs(this, getView().getContext());
            items.clear();
            getView().showAllTabsClosed();
        }
    }

    @Override
    public void onTabsLoaded(ArrayList<Tab> tabs) {

        // With no view attached, the loaded list is dropped and the earlier state stays as it was.
        if (getView() != null) {
            this.tabs = tabs;
            items = new ArrayList<>();

            // Ads are shown for non-premium users when one flag is set, and for premium users when
            // a separate flag is set.
            if ((!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Tabs_NativeAds_isActive"))
                    || (LycheeApplication.isPremium() && RemoteConfigValues.getBoolean("Tabs_NativeAds_Premium"))) {

                // Expected as semicolon-separated integers, for example "2;7". Empty entries, as in
                // an empty or unset value or a stray ";", are skipped; a non-numeric entry makes
                // Integer.valueOf throw, and nothing here catches it.
                String positions = RemoteConfigValues.getString("Tabs_NativeAds_fixedPositions").replaceAll("^;+|;+$", "");
                String[] sPositions = positions.isEmpty() ? new String[0] : positions.split(";+");

                int[] fixedPositions = new int[sPositions.length];
                for (int i = 0; i < sPositions.length; i++) {
                    fixedPositions[i] = Integer.valueOf(sPositions[i]);
                }
                // Spacing of the repeated ad slots that follow the last fixed slot. A value of
                // zero or less adds no repeated slots.
                int repeatPosition = RemoteConfigValues.getInt("Tabs_NativeAds_repeatPosition");
                adPositions = new TreeSet();

                // copy the tabs into the displayed list
                for (int i = 0; i < tabs.size(); i++)
                    items.add(i, tabs.get(i));

                int counter;
                // Fixed slots are used only when there are more tabs than the first fixed index.
                // Example: fixed "2;7" with 2 tabs inserts nothing, yet showTabsWithAds is still
                // called.
                if (fixedPositions != null && fixedPositions.length > 0 && tabs.size() > fixedPositions[0]) {
                    // Each insert shifts the rows after it, so every fixed value is an index into
                    // the list as already grown. Example: 10 tabs with "2;7" puts null at 2 (11
                    // rows), then null at 7 (12 rows), giving adPositions {2,7}.
                    for (int i = 0; i < fixedPositions.length; i++)
                        if (items.size() > fixedPositions[i]) {
                            items.add(fixedPositions[i], null);
                            adPositions.add(fixedPositions[i]);
                        }
                    counter = fixedPositions[fixedPositions.length - 1];
                    if (repeatPosition > 0) {
                        // Trace with 10 tabs, fixed {2,7} and repeat 3: fixedRepeatPos starts at
                        // 10 and the loop runs counter 7..10. At counter 8, sinceLastAd reaches 2
                        // and 12 > 10, so null goes in at 10 and the next target becomes 13. At
                        // counter 10, sinceLastAd is 2 again but 13 > 13 fails. The result is
                        // {2,7,10}.
                        int fixedRepeatPos = counter + repeatPosition;
                        int sinceLastAd = 0;
                        for (; counter <= tabs.size(); counter++) {

                            sinceLastAd++;
                            if (sinceLastAd == repeatPosition - 1 && items.size() > fixedRepeatPos) {
                                adPositions.add(fixedRepeatPos);
                                items.add(fixedRepeatPos, null);
                                fixedRepeatPos += repeatPosition;
                                sinceLastAd = 0;
                            }
                        }
                    }
                }
                // The view gets the raw fixed positions and repeat value for MoPub's own
                // positioning, along with the slots actually inserted.
                getView().showTabsWithAds(items, fixedPositions, repeatPosition, adPositions);
            } else {
                // A null set makes isTabPosition treat every row as a tab.
                adPositions = null;
                for (int i = 0; i < tabs.size(); i++)
                    items.add(i, tabs.get(i));
                getView().showTabs(items);
            }
        }
    }

    /**
     * The remaining callbacks do nothing. The view is updated directly by closeTab, selectTab and
     * closeAllTabs, not when the interactor reports back.
     */
    @Override
    public void onCurrentTabLoaded(Tab currentTab) {

    }

    @Override
    public void onTabCreated(int tabId, String url) {

    }

    @Override
    public void onTabCreatedAndSelected(int tabId) {
    }

    @Override
    public void onTabCreatedAndOpened(int tabId) {
    }

    @Override
    public void onPreviewSaved(Boolean saved) {

    }

    @Override
    public void onTabClosed(Boolean deleted) {
    }

    @Override
    public void onTabsCleared(Boolean deleted) {
    }

    @Override
    public void onTabCount(int tabcount) {

    }
}
