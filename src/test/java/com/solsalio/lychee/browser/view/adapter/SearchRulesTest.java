/*
 * Robolectric checks of three browser rules: engine names mapping to search URL prefixes,
 * suggestion rows bolding what is not the query, and file extensions mapping to `FileType.VIDEO`.
 * `shown` binds a single `SearchItem` through the real `SearchAdapter` create/bind path and
 * returns the title text. `bold` reduces that text's styling to a comparable string.
 */
package com.solsalio.lychee.browser.view.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.FrameLayout;

import com.solsalio.lychee.browser.data.SearchPreferences;
import com.solsalio.lychee.browser.model.SearchItem;
import com.solsalio.lychee.util.FileType;
import com.solsalio.lychee.util.Vendors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the browser rests on: each engine's URL, the suggestion highlight, found media kinds. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @Test
    public void eachEngineNameGivesItsSearchUrlAndUnknownNamesGoogle() {
        SearchPreferences engines = new SearchPreferences();
        assertEquals("https://www.google.com/search?q=", engines.getSearchUrl(Vendors.googleName));
        assertEquals("http://search.example/search?q=", engines.getSearchUrl(Vendors.inHouseEngineName));
        assertEquals("https://www.bing.com/search?q=", engines.getSearchUrl("Bing"));
        assertEquals("https://search.yahoo.com/search?p=", engines.getSearchUrl("Yahoo"));
        assertEquals("https://www.baidu.com/s?wd=", engines.getSearchUrl("Baidu"));
        assertEquals("https://www.yandex.com/search/?text=", engines.getSearchUrl("Yandex"));
        // An empty name falls back to Google, the same as any name not listed.
        assertEquals("https://www.google.com/search?q=", engines.getSearchUrl(""));
    }

    /**
     * A real parent layout is needed so `onCreateViewHolder` can inflate the row. Row 0 is the
     * only item.
     */
    private static CharSequence shown(String title, String query) {
        SearchAdapter adapter = new SearchAdapter(Arrays.asList(new SearchItem(title, "", 0)), null, query);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SearchAdapter.SearchViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.titleView.getText();
    }

    /**
     * Each bold span's covered text is joined in the order `getSpans` returns them, with `|` after
     * each one. Italic and other styles are skipped. The cast requires that the bound title is
     * `Spanned`.
     */
    private static String bold(CharSequence text) {
        StringBuilder bold = new StringBuilder();
        Spanned spanned = (Spanned) text;
        for (StyleSpan span : spanned.getSpans(0, text.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                bold.append(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))).append('|');
            }
        }
        return bold.toString();
    }

    @Test
    public void suggestionsKeepTheQueryAndBoldTheRestWhateverItsCase() {
        CharSequence endsWithQuery = shown("funny cat", "cat");
        assertEquals("funny cat", endsWithQuery.toString());
        // Only the text before the query, "funny ", is bold, giving `"funny |"`.
        assertEquals("funny |", bold(endsWithQuery));

        CharSequence capital = shown("cat tree and cat", "Cat");
        // Every match of the query, whatever its case, is shown with the query as typed, so "cat"
        // becomes "Cat".
        assertEquals("Cat tree and Cat", capital.toString());
        // One bold span covers the text between the two matches, and neither "Cat" is bold.
        assertEquals(" tree and |", bold(capital));
    }

    @Test
    public void videoKindsOfferedByTheMediaDialogOpenAsVideos() {
        // These are the three extensions the media dialog offers.
        assertEquals(FileType.VIDEO, FileType.fromExtension("3gp"));
        assertEquals(FileType.VIDEO, FileType.fromExtension("mpg"));
        assertEquals(FileType.VIDEO, FileType.fromExtension("mp4"));
    }
}
