package com.solsalio.lychee.browser.view.callbacks;

import android.content.Context;

import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.TabItem;

/**
 * Browser History tab related actions
 */
public interface HistoryView {

    /**
     * Sets the list's divider margins, given as dimension resource ids.
     */
    void setItemSpacing(int startMargin, int endMargin);

    void showHistory(History history);

    /**
     * Expands the given date group or collapses it; setGroupExpanded sets the state directly.
     */
    void toggleGroup(TabItem group);

    void setGroupExpanded(TabItem group, boolean expand);

    void showTitle(String title);

    void setDeleteButtonVisibility(int visibility);

    Context getContext();

    void enterEditMode();
}
