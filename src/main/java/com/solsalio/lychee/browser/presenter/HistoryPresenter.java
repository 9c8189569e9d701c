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

    public void toggleGroup(TabItem group) {
        getView().toggleGroup(group);
    }

    public void setGroupExpanded(TabItem group, boolean expand) {
        getView().setGroupExpanded(group, expand);
    }

    public void setDeleteButtonVisibility(int visibility) {
        // Only the view's delete button changes; the repository is not touched here.
        getView().setDeleteButtonVisibility(visibility);
    }

    public void showTitle(String title) {
        getView().showTitle(title);
    }

    public void setItemSpacing(int startMargin, int endMargin) {
        // Both values are passed to the view unchanged.
        getView().setItemSpacing(startMargin, endMargin);
    }

    public void enterEditMode() {
        // These view calls do not check getView() for null, so they need an attached view.
        getView().enterEditMode();
    }
}
