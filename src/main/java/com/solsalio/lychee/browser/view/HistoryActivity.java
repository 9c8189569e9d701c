/*
 * Lists browsing history in collapsible day sections and lets the user open an entry, delete
 * checked entries, or clear everything. The presenter from this screen's Mortar scope supplies the
 * entries. regroupByDate splits them into runs of same-day entries kept in groupedHistory, and
 * rebuildDisplayItems flattens those into headers, each followed by its entries when the group is
 * expanded. rebuildAdapter and refreshList must run in that order: the first regroups and empties
 * displayItems, and the second refills it and notifies the adapter. Edit mode swaps the main
 * toolbar for the edit toolbar and rebuilds the adapter with its edit flag set.
 */
package com.solsalio.lychee.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.ads.BannerActivity;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.TabItem;
import com.solsalio.lychee.browser.presenter.HistoryPresenter;
import com.solsalio.lychee.browser.view.adapter.HistoryAdapter;
import com.solsalio.lychee.browser.view.callbacks.HistoryView;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;
import com.solsalio.privatedownloader.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class HistoryActivity extends BannerActivity implements HistoryView {

    RecyclerView historyList;
    private HistoryPresenter presenter;
    /**
     * Day groups in the order regroupByDate adds them, each mapped to its entries; LinkedHashMap
     * keeps that insertion order for display.
     */
    private LinkedHashMap<TabItem, List<History>> groupedHistory = new LinkedHashMap<>();
    /**
     * Flat list given to the adapter, mixing TabItem headers with History entries;
     * rebuildDisplayItems refills it in place.
     */
    private ArrayList<Object> displayItems = new ArrayList<>();
    private HashMap<String, TabItem> groupsByKey = new HashMap<>();
    private HistoryAdapter adapter;
    private Toolbar mainToolbar;
    private Toolbar editToolbar;
    private ImageView closeButton;
    private TextView titleText;
    private ImageView deleteButton;
    private HorizontalDividerItemDecoration itemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Comes from the history Mortar scope built in getSystemService; it must be attached
        // before rebuildAdapter reads history.
        presenter = (HistoryPresenter) getSystemService("history");
        presenter.takeView(this);

        initViews();
        // Here the main toolbar is the action bar, so menu_history (select, clear) shows only
        // outside edit mode.
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainToolbar.setNavigationIcon(R.drawable.ic_back);

        mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hidden until enterEditMode shows it.
        editToolbar.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
                // exitEditMode does not restore the inset, so the close button resets it to the
                // normal margin.
                setItemSpacing(R.dimen.margin_54, R.dimen.margin_0);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message counts the checked entries: 2 gives 2, the items string, then
                // delete_history_msg; 1 uses the item string instead.
                confirmDelete(
                        adapter.getCheckedItems(),
                        getString(R.string.remove_history),
                        adapter.getCheckedItems().size() + " "
                                + (adapter.getCheckedItems().size() > 1 ? getString(R.string.items) + " " : getString(R.string.item) + " ")
                                + getString(R.string.delete_history_msg),
                        getString(R.string.remove),
                        getString(R.string.item_removed));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(HistoryActivity.this);
        historyList.setLayoutManager(layoutManager);
        setItemSpacing(R.dimen.margin_54, R.dimen.margin_0);

        // Builds the groups and a non-edit adapter; displayItems stays empty until refreshList
        // fills it on the next line.
        rebuildAdapter(false);

        refreshList();
        resetSelectionUi();


        showBanner(
                RemoteConfigValues.getBoolean("History_Banner_isActive"),
                RemoteConfigValues.getBoolean("History_Banner_Premium"),
                getResources().getString(R.string.DFP_browser_banner_unit_id));


        // Records an analytics event each time this screen is created.
        AnalyticsTracker.logEvent(AnalyticsEvents.historyView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);
        return true;
    }

    /**
     * Select enters edit mode with an edit adapter and a wider inset. Clear has the adapter
     * refresh its checked items and confirms deleting them with the clear-history wording. Home
     * finishes the activity and still delegates to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        int id = item.getItemId();

        if (id == R.id.select) {
            enterEditMode();
            rebuildAdapter(true);
            refreshList();
            showTitle(adapter.getCheckedItems().size() + " " + getResources().getString(R.string.selected));
            setItemSpacing(R.dimen.margin_94, R.dimen.margin_0);
            success = true;
        } else if (id == R.id.clear) {
            adapter.refreshCheckedItems();
            confirmDelete(
                    adapter.getCheckedItems(),
                    getString(R.string.clear_history),
                    getString(R.string.all_items_history),
                    getString(R.string.clear),
                    getString(R.string.history_cleared));
            showTitle(adapter.getCheckedItems().size() + " " + getResources().getString(R.string.selected));
            success = true;
        } else {
            if (id == android.R.id.home) {
                finish();
            }
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false when nothing is listed keeps the options menu from being displayed.
        return displayItems.size() > 0;
    }

    @Override
    protected void onDestroy() {
        presenter.dropView(this);
        super.onDestroy();
    }

    @Override
    public void showHistory(History history) {
        // Hands the entry's URL back in the url extra of the launching intent with RESULT_OK, then
        // finishes.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("url", history.getUrl());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void toggleGroup(TabItem group) {
        // Flips the group's expanded flag through setGroupExpanded.
        setGroupExpanded(group, !group.active);
    }

    @Override
    public void setGroupExpanded(TabItem group, boolean expand) {
        // RecyclerView throws if its data is changed while it computes a layout, so a request that
        // arrives then is dropped rather than deferred.
        if (!historyList.isComputingLayout()) {
            group.active = expand;
            refreshList();
        }
    }

    @Override
    public Context getContext() {
        return HistoryActivity.this;
    }

    public void initViews() {
        mainToolbar = (Toolbar) findViewById(R.id.history_toolbar);

        editToolbar = (Toolbar) findViewById(R.id.history_edit_toolbar);
        closeButton = (ImageView) editToolbar.findViewById(R.id.btnClose_toolbar);
        titleText = (TextView) editToolbar.findViewById(R.id.txtTitle_toolbar);

        deleteButton = (ImageView) editToolbar.findViewById(R.id.btnDelete_toolbar);

        historyList = (RecyclerView) findViewById(R.id.historyList);
    }

    public List<History> loadHistory() {
        return presenter.getHistory();
    }

    /**
     * Splits the presenter's history into runs of adjacent entries from the same calendar day.
     * Each date is formatted as yyyyMMdd and parsed back, which gives midnight in the default time
     * zone, so Date.equals compares whole days. For example, today, today, 3 March gives a Today
     * group with two entries and a Mar, 3 group with one; a day that reappears later in the list
     * starts a separate group.
     */
    public void regroupByDate() {
        // Both are cleared here; only refreshList refills displayItems.
        groupedHistory.clear();
        displayItems.clear();
        List<History> history = loadHistory();

        if (history.size() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            Date current = null;
            try {
                // The first entry's day seeds the current run.
                current = sdf.parse(sdf.format(new Date(history.get(0).getDate())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Older groups are labelled with the short month name, a comma, and the day of the
            // month from Date.getDate.
            SimpleDateFormat monthdf = new SimpleDateFormat("MMM");

            List<History> historyByDate = new ArrayList<>();

            for (History item : history) {
                Date temp = null;
                try {
                    // format accepts the millisecond value directly as a Number.
                    temp = sdf.parse(sdf.format(item.getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (current.equals(temp)) {
                    historyByDate.add(item);
                } else {
                    try {
                        // A change of day closes the finished run. It is labelled with the today
                        // string when its day equals today's normalised date, otherwise something
                        // like Mar, 3.
                        if (current.equals(sdf.parse(sdf.format(new Date())))) {
                            addGroup(getString(R.string.today), historyByDate);
                        } else {
                            addGroup(monthdf.format(current) + ", " + current.getDate(), historyByDate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The entry that broke the run starts the next one.
                    current = temp;
                    historyByDate = new ArrayList<>();
                    historyByDate.add(item);
                }
            }

            // The last run has no later day to close it, so it is added after the loop.
            if (historyByDate.size() > 0) {
                try {
                    if (current.equals(sdf.parse(sdf.format(new Date())))) {
                        addGroup(getString(R.string.today), historyByDate);
                    } else {
                        addGroup(monthdf.format(current) + ", " + current.getDate(), historyByDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void enterEditMode() {
        mainToolbar.setVisibility(View.GONE);

        AndroidUtils.fadeIn(editToolbar);

        editToolbar.setVisibility(View.VISIBLE);

        // Clears checks on the outgoing adapter before an edit-mode adapter replaces it; callers
        // set the wider inset.
        adapter.clearCheckedItems();
        rebuildAdapter(true);
        refreshList();
    }

    public void exitEditMode() {
        mainToolbar.setVisibility(View.VISIBLE);

        AndroidUtils.fadeOut(editToolbar);

        editToolbar.setVisibility(View.GONE);

        // Rebuilds without the edit flag, which drops the edit adapter and its checks.
        adapter.clearCheckedItems();
        rebuildAdapter(false);
        refreshList();

        // Also clears the new adapter's checks, sets the title to 0 selected and hides delete;
        // callers restore the inset.
        resetSelectionUi();
    }

    public void resetSelectionUi() {
        adapter.clearCheckedItems();
        showTitle("0 " + getResources().getString(R.string.selected));
        setDeleteButtonVisibility(View.GONE);
    }

    /**
     * Regroups from the presenter and installs a new adapter each time, so checks and group
     * expansion states are not carried over. refreshList must follow to fill displayItems.
     */
    public void rebuildAdapter(boolean isInEdit) {
        regroupByDate();

        adapter = new HistoryAdapter(HistoryActivity.this, displayItems, presenter, isInEdit);
        historyList.setAdapter(adapter);
    }

    /**
     * Popup form of menu_history. Select enters edit mode; clear only refreshes the adapter's
     * checked items, without a confirmation dialog; both update the count title.
     */
    public void showMenuPopUp(View v) {
        PopupMenu popup = new PopupMenu(HistoryActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_history, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.select) {
                    enterEditMode();
                    rebuildAdapter(true);
                    refreshList();
                    setItemSpacing(R.dimen.margin_94, R.dimen.margin_0);
                } else if (item.getItemId() == R.id.clear) {
                    adapter.refreshCheckedItems();
                }

                showTitle(adapter.getCheckedItems().size() + " " + getResources().getString(R.string.selected));
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void setDeleteButtonVisibility(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    @Override
    public void showTitle(String name) {
        titleText.setText(name);
    }

    @Override
    public void setItemSpacing(int startMargin, int endMargin) {
        // The old divider is removed first so each row keeps a single divider.
        historyList.removeItemDecoration(itemDecoration);

        itemDecoration = new HorizontalDividerItemDecoration.Builder(HistoryActivity.this)
                .colorResId(R.color.gray_light)
                .marginResId(startMargin, endMargin)
                .build();

        historyList.addItemDecoration(itemDecoration);
    }

    /**
     * Shared by delete-selected and clear-all; the caller supplies the dialog title, message,
     * confirm label and snackbar text.
     */
    public void confirmDelete(final List<History> selected, String title, String message, String buttonText, final String snackbarInfo) {
        DialogHelper.ConfirmCallback callback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                for (History item : selected) {
                    // Deletes only records that findById still finds.
                    if (History.findById(History.class, item.getId()) != null) {
                        History.delete(item);
                    }
                }

                // Leaving edit mode regroups from the presenter, so deleted entries drop out, and
                // an empty result switches to the empty state.
                exitEditMode();
                setItemSpacing(R.dimen.margin_54, R.dimen.margin_0);
                AndroidUtils.showSnackbar(findViewById(R.id.activity_history_main_lly), snackbarInfo);
            }

            @Override
            public void onNegative() {
            }
        };

        DialogHelper.showConfirmDialog(
                getContext(),
                callback,
                buttonText,
                getContext().getString(R.string.cancel),
                title,
                message);
    }

    /**
     * Hides the list and the whole action bar, including its menu and back icon.
     */
    public void showEmptyState() {
        LinearLayout emptyState = (LinearLayout) findViewById(R.id.noHistoryLayout);
        emptyState.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);

        getSupportActionBar().hide();
    }

    /**
     * Shows the empty state when no headers remain, then notifies the adapter that its list
     * changed.
     */
    public void refreshList() {
        rebuildDisplayItems();

        if (displayItems.size() <= 0) {
            showEmptyState();
        }

        // The adapter is created by rebuildAdapter, which onCreate runs before the first refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addGroup(String groupName, List<History> history) {
        // Creates a new TabItem per call, so each regroup starts its groups with the TabItem
        // constructor's expanded state; a repeated label replaces that key in groupsByKey.
        TabItem group = new TabItem(groupName);
        groupsByKey.put(groupName, group);
        groupedHistory.put(group, history);
    }

    // Each group header is followed by its entries only while the group is expanded
    private void rebuildDisplayItems() {
        displayItems.clear();
        for (Map.Entry<TabItem, List<History>> entry : groupedHistory.entrySet()) {
            displayItems.add(entry.getKey());
            // Headers are always listed, entries only for active groups. For example, an expanded
            // Today with 2 entries and a collapsed Mar, 3 gives 4 items.
            if (entry.getKey().active) {
                displayItems.addAll(entry.getValue());
            }
        }
    }

    // Services come from this screen's Mortar scope, which is built on first use
    @Override
    public Object getSystemService(String name) {
        // Looked up by name under the application context, so the scope and its presenter are
        // reused when this activity is recreated.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), "history");

        if (scope == null) {
            scope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService("history", new HistoryPresenter())
                    .build("history");
        }

        // Names not registered in the scope fall back to the normal Activity lookup.
        if (scope.hasService(name))
            return scope.getService(name);
        else
            return super.getSystemService(name);
    }

    @Override
    public void onPause() {
        // Calls AdHelper.markInterstitialClosed each time this screen pauses, before the
        // superclass pause.
        AdHelper.markInterstitialClosed();
        super.onPause();
    }
}
