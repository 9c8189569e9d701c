package com.solsalio.lychee.browser.data;

import com.solsalio.lychee.browser.model.SearchItem;

import java.util.List;

/**
 * A callback for the suggestion fetcher.
 */
public interface SuggestionListener {

    /**
     * Called when the suggestions are retrieved
     *
     * @param suggestions a list of suggestions
     * @param query the query that was searched for
     */
    void onSuggestions(List<SearchItem> suggestions, String query);

    /**
     * Called when there was an error in retrieving the suggestions.
     */
    void onError(Exception e);
}
