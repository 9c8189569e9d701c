package com.solsalio.lychee.tabs.view.contract;

import android.content.Context;

import com.solsalio.lychee.tabs.model.Tab;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Contract the tab list screen implements. TabsAdapter requires its Context to implement it.
 */
public interface TabsView {

    void showTabs(ArrayList<Tab> tabs);

    void showSelectedTabs(ArrayList<Tab> tabs, int[] positions, int currentPosition, TreeSet sortedPositions);

    void insertTabs(int removedPosition, ArrayList<Tab> tabs, int currentPosition);

    /**
     * i is the adapter position at the time of the click.
     */
    void removeTab(int i);

    void refresh();

    void closeTabs();

    Context getContext();

}
