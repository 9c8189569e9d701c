/*
 * Calls the tabs screen must support: showing tabs with or without ad positions, reacting to
 * closes and removals, and finishing with the selected tab.
 */
package com.solsalio.lychee.tabs.view.contract;

import android.content.Context;

import com.solsalio.lychee.tabs.model.Tab;

import java.util.ArrayList;
import java.util.TreeSet;

public interface TabsView {

    void showTabs(ArrayList<Tab> tabs);

    void showTabsWithAds(ArrayList<Tab> tabs, int[] fixedPositions, int repeatPosition, TreeSet adPositions);

    void showTabsAfterClose(int closedTabId, ArrayList<Tab> tabs, int tabCount);

    /**
     * position is the adapter position at the time of the click.
     */
    void removeTab(int position);

    void showAllTabsClosed();

    void finishWithSelectedTab();

    Context getContext();

}
