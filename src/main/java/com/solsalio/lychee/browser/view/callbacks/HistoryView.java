package com.solsalio.lychee.browser.view.callbacks;

import android.content.Context;

import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.TabItem;

/**
 * Browser History tab related actions
 */
public interface HistoryView {

    /**
     * Shows a range of history entries starting at position, bounded by max.
     */
    void showRange(int position,int max);

    void showHistory(History task);

    /**
     * Shows the given tab entry; the two-argument form also says whether to show it.
     */
    void showTab(TabItem tab);

    void setGroupExpanded(TabItem tab, boolean show);

    void showTitle(String url);

    void setDeleteButtonVisibility(int visibility);

    Context getContext();

    void enterEditMode();
}
