package com.solsalio.lychee.browser.presenter;

import com.solsalio.lychee.browser.data.HistoryRepository;
import com.solsalio.lychee.browser.data.HistoryStore;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.TabItem;
import com.solsalio.lychee.browser.view.callbacks.HistoryView;

import java.util.List;

import mortar.Presenter;
import mortar.bundler.BundleService;

/**
 * This presenter class is used to handle user/data interactions and as a bridge between
 * the activity displaying the data and the data.
 */
public class HistoryPresenter extends Presenter<HistoryView> {
    /**
     * The history store is created per presenter in the constructor below.
     */
    private HistoryRepository historyRepository;

    public HistoryPresenter() {
        historyRepository = new HistoryStore();
    }

    @Override
    protected BundleService extractBundleService(HistoryView view) {
        return BundleService.getBundleService(view.getContext());
    }

    public List<History> getHistory() {
        return historyRepository.getHistory();
    }

    public void showHistory(History item) {
        getView().showHistory(item);
    }

    public void showTab(TabItem item) {
        getView().showTab(item);
    }

    public void openTab(TabItem item, boolean active) {
        getView().setGroupExpanded(item, active);
    }

    public void removeHistory(int historyId) {
        // Removing history only reports the id to the view through setDeleteButtonVisibility; the repository is
        // not touched here.
        getView().setDeleteButtonVisibility(historyId);
    }

    public void search(String query) {
        // The query is passed to the view as a title; no search runs here.
        getView().showTitle(query);
    }

    public void select(int size, int actionId) {
        // Both values are passed to the view unchanged.
        getView().showRange(size, actionId);
    }

    public void clearHistory() {
        // These view calls do not check getView() for null, so they need an attached view.
        getView().enterEditMode();
    }
}
