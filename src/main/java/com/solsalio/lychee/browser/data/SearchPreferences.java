/*
 * Maps a search engine's display name to the URL prefix a query is appended to. It keeps the
 * suggestions flag in the app's default preferences through PreferenceHelper.
 */
package com.solsalio.lychee.browser.data;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.util.PreferenceHelper;

/**
 * An implementation of the search settings model that obtains values from
 * shared preferences.
 */
public class SearchPreferences implements SearchSettings {

    /**
     * Each prefix ends just before the query value, so the caller appends the already encoded
     * search term.
     */
    private static String googleSearchUrl = "https://www.google.com/search?q=";
    private static String appSearchUrl = "http://search.example/search?q=";
    private static String bingSearchUrl = "https://www.bing.com/search?q=";
    private static String yahooSearchUrl = "https://search.yahoo.com/search?p=";
    private static String baiduSearchUrl = "https://www.baidu.com/s?wd=";
    private static String yandexSearchUrl = "https://www.yandex.com/search/?text=";

    /**
     * Names are matched with case-sensitive equals, so "google" does not match and falls through
     * to the Google default.
     */
    private static String googleName = "Google";
    private static String appEngineName = "Solsalio";
    private static String bingName = "Bing";
    private static String yahooName = "Yahoo";
    private static String baiduName = "Baidu";
    private static String yandexName = "Yandex";

    @Override
    public String getSearchUrl(String engineName) {
        // An unrecognised name returns the Google prefix, and a null name throws.
        if(engineName.equals(googleName))
            return googleSearchUrl;
        else if(engineName.equals(appEngineName))
            return appSearchUrl;
        else if(engineName.equals(bingName))
            return bingSearchUrl;
        else if(engineName.equals(yahooName))
            return yahooSearchUrl;
        else if(engineName.equals(baiduName))
            return baiduSearchUrl;
        else if(engineName.equals(yandexName))
            return yandexSearchUrl;

        //DEFAULT: GOOGLE
        return googleSearchUrl;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // This flag uses PreferenceHelper's desktop-site accessors, so it shares one stored value
        // with that setting.
        return PreferenceHelper.isDesktopSiteRequested(LycheeApplication.getAppContext());
    }

    @Override
    public void setSuggestionsEnabled(boolean enabled) {
        PreferenceHelper.setDesktopSiteRequested(LycheeApplication.getAppContext(), enabled);
    }
}
