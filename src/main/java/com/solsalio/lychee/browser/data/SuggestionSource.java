package com.solsalio.lychee.browser.data;

import com.solsalio.lychee.browser.model.SearchItem;

import java.util.List;

/**
 * Local suggestion source built from saved favorites and history.
 */
public interface SuggestionSource {

    /**
     * A list of favorites that should be shown
     * as suggestions in the search view.
     *
     * May return an empty list if there are no favorites.
     */
    List<SearchItem> getFavoriteSuggestions();

    /**
     * A list of history items that should be shown
     * as suggestions in the search view.
     *
     * May return an empty list if there is no history.
     */
    List<SearchItem> getHistorySuggestions();
}
