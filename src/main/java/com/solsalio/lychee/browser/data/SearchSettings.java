package com.solsalio.lychee.browser.data;

/**
 * An interface that provides search settings for the search view.
 */
public interface SearchSettings {

    /**
     * Returns the search url of the search engine with the given name.
     *
     * @param engineName the name of the search engine
     */
    String getSearchUrl(String engineName);

    /**
     * Returns whether or not the user has the setting to show suggestions in the search view.
     */
    boolean isSuggestionsEnabled();

    /**
     * Sets whether the search view should suggest suggestions.
     */
    void setSuggestionsEnabled(boolean enabled);
}
