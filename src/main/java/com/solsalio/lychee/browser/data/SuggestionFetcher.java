/*
 * Runs as a one-shot AsyncTask that fetches search suggestions for a query from the Google suggest
 * endpoint. It parses the JSON reply, sorts titles case-insensitively and hands the list to a
 * SuggestionListener on the UI thread. Failures are recorded in hasError and error and reported
 * through onError. As a SuggestionSource, the same class also turns stored favorites and history
 * into SearchItems without any network access.
 */
package com.solsalio.lychee.browser.data;

import android.os.AsyncTask;

import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.model.SearchItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestionFetcher extends AsyncTask<String, String, List<SearchItem>> implements SuggestionSource {

    /**
     * Created only by the three-argument constructor and filled by doInBackground.
     */
    private List<SearchItem> suggestions;
    private String responseBody = "";
    private SuggestionListener listener;
    /**
     * Kept so that onSuggestions reports which query these results belong to.
     */
    private String query = "";
    /**
     * Set by any caught failure. onPostExecute reads it to choose onError when the result is null.
     */
    private boolean hasError = false;
    private Exception error;
    private FavoritesRepository favoritesSource;
    private HistoryRepository historySource;

    /**
     * Leaves listener and suggestions null, so an instance built this way serves only
     * getFavoriteSuggestions and getHistorySuggestions.
     */
    public SuggestionFetcher(FavoritesRepository favoritesSource, HistoryRepository historySource) {
        this.favoritesSource = favoritesSource;
        this.historySource = historySource;
    }

    public SuggestionFetcher(SuggestionListener suggestionListener, FavoritesRepository favoritesSource, HistoryRepository historySource) {
        suggestions = new ArrayList<>();
        this.listener = suggestionListener;
        this.favoritesSource = favoritesSource;
        this.historySource = historySource;
    }

    @Override
    protected List<SearchItem> doInBackground(String... strings) {
        if (!strings.equals("")) {
            URL url;
            HttpURLConnection urlConnection;
            InputStream inputStream;
            BufferedReader bufferedReader = null;

            try {
                // Only the first argument is used; any further strings are ignored.
                query = strings[0];

                // The query is URL-encoded as UTF-8, so spaces and symbols survive. The reply is
                // expected to be a JSON array whose element 1 holds the suggestion strings.
                url = new URL("https://suggestqueries.google.com/complete/search?q=" + URLEncoder.encode(strings[0], "UTF-8") + "&client=firefox");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();

                // Returning null here does not set hasError, so onPostExecute calls neither
                // listener method.
                if (inputStream == null) {
                    return null;
                }

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                // Reading stops early once the task is cancelled.
                while ((line = bufferedReader.readLine()) != null && !isCancelled()) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    return null;
                }

                responseBody = buffer.toString();
            } catch (Exception e) {
                hasError = true;
                error = e;
                return null;
            } finally {
                // a failure while closing the reader also aborts the fetch
                try {
                    // A failure while closing returns null from the finally block, which discards
                    // a body that was already read.
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    hasError = true;
                    error = e;
                    return null;
                }
            }

            // parse returned JSON string as JSONArray results
            if (!responseBody.equals("")) {
                JSONArray results;
                try {
                    results = new JSONArray(responseBody);
                    // Example: ["lyc",["lychee","lychee fruit"]] adds two SearchItems with an
                    // empty url and date 0.
                    JSONArray completeResultArray = (JSONArray) results.get(1);
                    for (int index = 0; index < completeResultArray.length(); index++) {
                        suggestions.add(new SearchItem(completeResultArray.get(index).toString(), "", 0));
                    }
                } catch (JSONException e) {
                    hasError = true;
                    error = e;
                    return null;
                }

            }
        }

        if (suggestions.size() > 0) {
            // Example: "Lychee" and "apple" sort as "apple", "Lychee".
            Collections.sort(suggestions, new Comparator<SearchItem>() {
                @Override
                public int compare(SearchItem searchItem, SearchItem searchItem2) {
                    return compareByTitle(searchItem, searchItem2);
                }

                public int compareByTitle(SearchItem searchItem, SearchItem searchItem2) {
                    return searchItem.getTitle().compareToIgnoreCase(searchItem2.getTitle());
                }
            });
        }

        return suggestions;
    }

    @Override
    protected void onPostExecute(List<SearchItem> searchItems) {
        super.onPostExecute(searchItems);

        // A non-null list, even an empty one, goes to onSuggestions. Null means failure or no data
        // and only reaches onError when hasError was set.
        if (searchItems != null) {
            listener.onSuggestions(searchItems, query);
        } else if (hasError) {
            listener.onError(error);
        }
    }

    @Override
    public List<SearchItem> getFavoriteSuggestions() {
        List<SearchItem> searchItems = new ArrayList<>();
        // Keeps the repository's order. With FavoritesStore, no particular order is requested.
        for (Favorites bookmark : favoritesSource.getFavorites()) {
            searchItems.add(new SearchItem(bookmark.getTitle(), bookmark.getUrl(), bookmark.getDate()));
        }
        return searchItems;
    }

    @Override
    public List<SearchItem> getHistorySuggestions() {
        List<SearchItem> searchItems = new ArrayList<>();
        // With HistoryStore, the entries arrive newest first, and that order is kept.
        for (History history : historySource.getHistory()) {
            searchItems.add(new SearchItem(history.getTitle(), history.getUrl(), history.getDate()));
        }

        return searchItems;
    }
}
