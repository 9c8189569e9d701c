package com.solsalio.lychee.browser.presenter;

import com.solsalio.lychee.browser.data.FavoritesRepository;
import com.solsalio.lychee.browser.data.FavoritesStore;
import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.view.callbacks.FavoritesView;

import java.util.List;

import mortar.Presenter;
import mortar.bundler.BundleService;

/**
 * This presenter class is used to handle user/data interactions and as a bridge between
 * the activity displaying the data and the data.
 */
public class FavoritesPresenter extends Presenter<FavoritesView> {
    /**
     * The store is created here rather than passed in, so every presenter instance has its own
     * repository object.
     */
    private FavoritesRepository favoritesRepository;

    public FavoritesPresenter() {
        favoritesRepository = new FavoritesStore();
    }

    @Override
    protected BundleService extractBundleService(FavoritesView view) {
        return BundleService.getBundleService(view.getContext());
    }

    public void addFavorite(Favorites item) {
        favoritesRepository.saveFavorite(item);
    }

    public List<Favorites> getFavorites() {
        return favoritesRepository.getFavorites();
    }

    public void setEditButtonVisibility(int visibility) {
        getView().setEditButtonVisibility(visibility);
    }

    public void setDeleteButtonVisibility(int visibility) {
        // Only the view's delete button changes; the repository is not touched here.
        getView().setDeleteButtonVisibility(visibility);
    }

    public void showTitle(String title) {
        getView().showTitle(title);
    }

    public void showFavorite(Favorites favorites) {
        getView().showFavorite(favorites);
    }

    public void enterEditMode() {
        // getView() is not null-checked in these view calls, so they must only run while a view is
        // attached.
        getView().enterEditMode();
    }
}
