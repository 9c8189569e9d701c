/*
 * Robolectric tests for the history screen, opened from MainActivity's menu with request code 3
 * and reusing FavoritesActivityTest's menu, visit and long-press helpers. Entries are saved in two
 * ways: through the WebView client's visited-history callback, or straight to the History table
 * with timestamps from daysAgo. The list is then read back as day headers and entries in screen
 * order. The tests check that days group newest first, collapse and expand, that selection drives
 * the edit toolbar, and that deletes reach the database. A tapped entry finishes the screen, and
 * its result is handed back to MainActivity, which loads the URL.
 */
package com.solsalio.lychee.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.privatedownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private MainActivity main;
    private HistoryActivity history;
    private RecyclerView list;

    @Before
    public void launch() {
        // As in the favorites test, AsyncTask work runs inline so database work ends before
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = StartApp.launch();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openHistory() {
        FavoritesActivityTest.tapMenu(main, R.id.menu_popup_window_history_rlyView);
        // The screen is built from the intent MainActivity recorded, so receiveResult can later
        // match the result to this request.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        history = Robolectric.buildActivity(HistoryActivity.class, started.intent).setup().get();
        idle();
        list = history.findViewById(R.id.historyList);
    }

    /** Day headers as "[label]", entries by their URL's first word. */
    private List<String> shown() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView section = row.findViewById(R.id.text_section);
            // Header rows contain a section text view and entry rows don't, which is how the two
            // kinds are told apart.
            if (section != null) {
                rows.add("[" + section.getText() + "]");
            } else {
                String url = ((TextView) row.findViewById(R.id.txtUrl)).getText().toString();
                rows.add(url.substring(7, url.indexOf('.')));
            }
        }
        return rows;
    }

    private View row(int position) {
        // Callers pick the part to click inside the item: a header's section text, or an entry's
        // main layout or checkbox.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> stored() {
        // Titles of every stored History row, in the order listAll returns them.
        List<String> titles = new ArrayList<>();
        for (History item : History.listAll(History.class)) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Moves now back by the given number of days and replaces only the hour, so minutes and
     * seconds keep the current time; daysAgo(1, 0) falls in yesterday's first hour.
     */
    private static long daysAgo(int days, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        return day.getTimeInMillis();
    }

    private static String label(int days) {
        // The expected header for an older day: abbreviated month, a comma and the day of the
        // month in the default locale, taken at noon of that day.
        return new SimpleDateFormat("MMM").format(daysAgo(days, 12)) + ", " + new SimpleDateFormat("d").format(daysAgo(days, 12));
    }

    private String title() {
        // In edit mode the toolbar title begins with the selection count.
        return ((TextView) history.findViewById(R.id.txtTitle_toolbar)).getText().toString();
    }

    @Test
    public void aVisitedPageIsListedUnderTodayAndOpensInTheBrowser() {
        FavoritesActivityTest.visit(main, "http://cats.example/");
        WebView web = main.findWebViewById(0);
        // Robolectric's WebView loads nothing, so the visited-history callback the app registered
        // is called by hand to record the visit.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://cats.example/", false);
        new History("Dogs", "http://dogs.example/", "dogs.example", daysAgo(2, 9)).save();

        openHistory();
        // Today's group uses the "today" string as its header, while older days use the
        // month-and-day label; each entry follows its day's header.
        assertEquals(Arrays.asList("[" + history.getString(R.string.today) + "]", "cats", "[" + label(2) + "]", "dogs"), shown());
        // Row 3 is the dogs entry under the second header; clicking its main layout sends its URL
        // back to the browser.
        row(3).findViewById(R.id.history_row_mainLayout).performClick();
        assertTrue(history.isFinishing());
        // The result is passed to MainActivity by hand, as the two activities aren't linked under
        // Robolectric.
        shadowOf(main).receiveResult(history.getIntent(), shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        idle();
        assertEquals("http://dogs.example/", ((TextView) main.findViewById(R.id.activity_main_search_edittext)).getText().toString());
    }

    @Test
    public void daysGroupNewestFirstCollapseExpandAndTheSelectedEntriesAreDeletedFromTheDatabase() {
        // Saved out of order: Fish and Birds three days ago at 08 and 20, Dogs and Cats yesterday
        // at 23 and 00.
        new History("Fish", "http://fish.example/", "fish.example", daysAgo(3, 8)).save();
        new History("Dogs", "http://dogs.example/", "dogs.example", daysAgo(1, 23)).save();
        new History("Cats", "http://cats.example/", "cats.example", daysAgo(1, 0)).save();
        new History("Birds", "http://birds.example/", "birds.example", daysAgo(3, 20)).save();
        openHistory();
        // Yesterday comes before three days ago, and within a day later hours come first: dogs
        // (23) before cats (00), birds (20) before fish (08).
        assertEquals(Arrays.asList("[" + label(1) + "]", "dogs", "cats", "[" + label(3) + "]", "birds", "fish"), shown());

        // Tapping the first header collapses yesterday, hiding dogs and cats while the other day
        // stays open.
        row(0).findViewById(R.id.text_section).performClick();
        idle();
        assertEquals(Arrays.asList("[" + label(1) + "]", "[" + label(3) + "]", "birds", "fish"), shown());
        // A second tap on the same header expands it again, back to six rows.
        row(0).findViewById(R.id.text_section).performClick();
        idle();
        assertEquals(6, shown().size());

        // The select menu item enters edit mode, and delete stays hidden while nothing is
        // selected.
        shadowOf(history).clickMenuItem(R.id.select);
        idle();
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_edit_toolbar).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.btnDelete_toolbar).getVisibility());
        // Rows 2 and 4 are cats and birds. Ticking a checkbox a second time unticks it, so the
        // count goes 2, then 1, then 2 again.
        row(2).findViewById(R.id.chkSelected).performClick();
        row(4).findViewById(R.id.chkSelected).performClick();
        assertTrue(title().startsWith("2 "));
        row(4).findViewById(R.id.chkSelected).performClick();
        assertTrue(title().startsWith("1 "));
        row(4).findViewById(R.id.chkSelected).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.btnDelete_toolbar).getVisibility());

        history.findViewById(R.id.btnDelete_toolbar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation message begins with the number of selected entries.
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_cancel_download_msg)).getText().toString().startsWith("2 items "));
        dialog.findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        idle();
        // Only Fish and Dogs remain in the database, in save order, and each day keeps one entry
        // on screen.
        assertEquals(Arrays.asList("Fish", "Dogs"), stored());
        assertEquals(Arrays.asList("[" + label(1) + "]", "dogs", "[" + label(3) + "]", "fish"), shown());
        // Deleting leaves edit mode and restores the normal toolbar.
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_toolbar).getVisibility());

        // The clear menu item asks for confirmation and then removes every entry, so the
        // empty-state layout shows.
        shadowOf(history).clickMenuItem(R.id.clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        idle();
        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noHistoryLayout).getVisibility());
    }

    @Test
    public void aLongPressOnAnEntryStartsSelectingAndOpensNothing() {
        new History("Dogs", "http://dogs.example/", "dogs.example", daysAgo(1, 9)).save();
        openHistory();

        // Row 1 is the entry below yesterday's header; the press goes to its main layout, the same
        // view a tap opens.
        FavoritesActivityTest.longPress(row(1).findViewById(R.id.history_row_mainLayout));
        // The long press must not open the entry, which would finish the screen. It starts
        // selection with that row's checkbox visible.
        assertFalse(history.isFinishing());
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_edit_toolbar).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.chkSelected).getVisibility());
    }
}
