package com.solsalio.lychee.browser.data;

import com.solsalio.lychee.browser.model.Favorites;

import java.util.List;

/**
 * A source for bookmarks.
 */
public interface FavoritesRepository {

    /**
     * Returns a list of bookmarks.
     */
    List<Favorites> getFavorites();

    /**
     * Stores a single bookmark through the model's own save.
     */
    void saveFavorite(Favorites favorites);
}
