package com.solsalio.lychee.browser.view.callbacks;

import android.content.Context;

import com.solsalio.lychee.browser.model.Favorites;

/**
 * Browser Favorites tab related actions
 */
public interface FavoritesView {

    /**
     * Shows the given favorite entry in the Favorites tab.
     */
    void showFavorite(Favorites favorite);

    void showUrl(String url);

    void setEditButtonVisibility(int visibility);

    void removeItem(int position);

    Context getContext();

    void refresh();
}
