/*
 * Callbacks for the favorites screen: show a favorite and a title, set the visibility of the edit
 * and delete buttons, enter edit mode, and supply a Context.
 */
package com.solsalio.lychee.browser.view.callbacks;

import android.content.Context;

import com.solsalio.lychee.browser.model.Favorites;

/**
 * Browser Favorites tab related actions
 */
public interface FavoritesView {

    void showFavorite(Favorites favorite);

    void showTitle(String title);

    void setEditButtonVisibility(int visibility);

    void setDeleteButtonVisibility(int visibility);

    Context getContext();

    void enterEditMode();
}
