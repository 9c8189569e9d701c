/*
 * Saves and loads favorites by delegating to the Favorites model's own save and listAll methods,
 * with no extra ordering.
 */
package com.solsalio.lychee.browser.data;

import com.solsalio.lychee.browser.model.Favorites;

import java.util.List;

public class FavoritesStore implements FavoritesRepository {

    @Override
    public void saveFavorite(Favorites favorites) {
        favorites.save();
    }

    @Override
    public List<Favorites> getFavorites() {
        return Favorites.listAll(Favorites.class);
    }
}
