/*
 * Tests TabsActivity as MainActivity opens it for a result with request code 100, and how the
 * browser applies that result. Setup launches the browser and loads two URLs in new tabs, giving
 * stored tabs 0, 1 and 2 with 2 current. openTabs taps the tab counter, keeps the request in
 * started and builds the screen from it. returnToBrowser passes the finished screen's result code
 * and intent back through receiveResult, so it must follow openTabs for the same screen.
 * storedTabs reads the Tab table and marks the current tab with "*" so it can be compared with the
 * screen and the counter.
 */
package com.solsalio.lychee.tabs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.ads.TestHosts;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.tabs.model.Tab;
import com.solsalio.privatedownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    private MainActivity main;
    /**
     * Set by openTabs and read by returnToBrowser.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void launchWithTabs() {
        // The tab store's AsyncTasks run in order on the calling thread; results still come
        // back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Runs after the executor override, so tab saves triggered while loading the new tabs
        // already use it.
        main = StartApp.launch();
        main.loadUrlInNewTab("http://a.example/");
        main.loadUrlInNewTab("http://b.example/");
        idle();
    }

    private static void idle() {
        // Advances the looper one second, so delayed posts such as row animations also finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the browser's tab counter and starts the screen it asks for. */
    private TabsActivity openTabs() {
        main.findViewById(R.id.activity_main_tabs_rly).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        // 100 is the request code the browser is expected to use for the tabs screen.
        assertEquals(100, started.requestCode);
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, started.intent).setup().get();
        idle();
        return tabs;
    }

    /** Hands the finished screen's result back to the browser, as Android does. */
    private void returnToBrowser(TabsActivity tabs) {
        // A result is only meaningful once the screen has finished itself.
        assertTrue(tabs.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        idle();
    }

    private String tabCounter() {
        return ((TextView) main.findViewById(R.id.activity_main_tabs_textview)).getText().toString();
    }

    private static List<String> storedTabs() {
        List<String> tabs = new ArrayList<>();
        for (Tab tab : Tab.listAll(Tab.class)) {
            // For example, "2*" is tab 2 while it is the current tab.
            tabs.add(tab.getTabId() + (tab.isCurrent() ? "*" : ""));
        }
        return tabs;
    }

    private static View row(RecyclerView list, int position) {
        // Returns the bound row's root view; this throws if the position is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void swipe(RecyclerView list, View row) {
        // A synthetic horizontal drag along the row's vertical middle: down at x=10, ten moves of
        // 30 px every 10 ms up to x=310, and up at 120 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 310, y, 0));
        idle();
    }

    @Test
    public void theTabsScreenListsTheTabsClosesBySwipeOrXAndTheBrowserShowsTheSelectedOne() {
        // The browser saves a page's preview as the page finishes loading
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG serves as the preview bytes; the quality argument has no effect for PNG.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 75, png);
        ((BrowserPresenter) main.getSystemService("main")).saveTabState(main, "A", "http://a.example/", png.toByteArray(), 1);
        idle();
        assertEquals("3", tabCounter());
        // After setup the tabs are 0, 1 and 2, with 2 current, and the counter shows 3.
        assertEquals(Arrays.asList("0", "1", "2*"), storedTabs());

        TabsActivity tabs = openTabs();
        RecyclerView list = tabs.findViewById(R.id.activity_tabs_RecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Tab 2 has no saved title, so its row shows the URL.
        assertEquals("http://b.example/", ((TextView) row(list, 2).findViewById(R.id.tabs_item_title_textview)).getText().toString());
        // a loaded page shows its title
        assertEquals("A", ((TextView) row(list, 1).findViewById(R.id.tabs_item_title_textview)).getText().toString());
        String preview = Tab.find(Tab.class, "m_Tab_Id = ?", "1").get(0).getPreviewImagePath();
        assertTrue(new File(preview).length() > 0);
        // the saved preview is handed to the image loader; a tab without one shows none
        assertNotNull(row(list, 1).findViewById(R.id.tabs_item_image).getTag());
        assertNull(row(list, 0).findViewById(R.id.tabs_item_image).getTag());

        // The X removes tab 0 from storage; its row stays in place but collapses to height 0.
        row(list, 0).findViewById(R.id.tabs_item_delete_imgView).performClick();
        idle();
        assertEquals(0, row(list, 0).getHeight());
        assertEquals(Arrays.asList("1", "2*"), storedTabs());

        // closing the current tab makes the last remaining one current
        swipe(list, row(list, 2));
        assertEquals(Arrays.asList("1*"), storedTabs());
        assertEquals(0, row(list, 2).getHeight());

        // the closed rows keep their places, so the row still under the finger is tab 1
        row(list, 1).findViewById(R.id.tabs_item_main_layout).performClick();
        Intent result = shadowOf(tabs).getResultIntent();
        assertTrue(result.getBooleanExtra("selectTab", false));
        assertEquals(Arrays.asList(0, 2), result.getSerializableExtra("deleteTab"));
        returnToBrowser(tabs);

        // The browser drops the closed tabs' WebViews, shows tab 1's URL and counts one tab.
        assertEquals("1", tabCounter());
        assertEquals("http://a.example/", ((TextView) main.findViewById(R.id.activity_main_search_edittext)).getText().toString());
        assertNull(main.findWebViewById(0));
        assertNull(main.findWebViewById(2));
    }

    @Test
    public void withTabAdsOnAnEmptyOrStrayAdPositionsSettingStillListsTheTabs() throws Exception {
        // Tab ads are switched on through a flag; the finally block resets the flags for later
        // tests.
        TestHosts.flag("Tabs_NativeAds_isActive", "true");
        try {
            // one reserved ad row at position 2 for ";2", none for ""
            for (String positions : new String[]{"", ";2"}) {
                // Each pass opens a new screen from the same browser. "" gives the 3 tab rows
                // only, and ";2" adds one ad row for 4.
                TestHosts.flag("Tabs_NativeAds_fixedPositions", positions);
                RecyclerView list = openTabs().findViewById(R.id.activity_tabs_RecyclerView);
                assertEquals(positions.isEmpty() ? 3 : 4, list.getAdapter().getItemCount());
            }
        } finally {
            TestHosts.resetFlags();
        }
    }

    @Test
    public void aNewTabAndCloseAllReturnToTheBrowser() {
        TabsActivity tabs = openTabs();
        // The add button sets newtab; the browser then creates tab 3 and makes it current.
        tabs.findViewById(R.id.activity_tabs_addtab_imgView).performClick();
        assertTrue(shadowOf(tabs).getResultIntent().getBooleanExtra("newtab", false));
        returnToBrowser(tabs);
        assertEquals("4", tabCounter());
        assertEquals(Arrays.asList("0", "1", "2", "3*"), storedTabs());

        tabs = openTabs();
        RecyclerView list = tabs.findViewById(R.id.activity_tabs_RecyclerView);
        // Cancelling the close-all dialog keeps all four rows and all four stored tabs.
        shadowOf(tabs).clickMenuItem(R.id.close_all_tabs);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabs_close_all_dialog_cancel).performClick();
        idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, storedTabs().size());

        // Confirming it empties both the adapter and the Tab table.
        shadowOf(tabs).clickMenuItem(R.id.close_all_tabs);
        ShadowDialog.getLatestDialog().findViewById(R.id.tabs_close_all_dialog_ok).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(storedTabs().isEmpty());

        // Back then reports deleteAllTabs, and the browser starts over with a single tab 0 that is
        // current.
        tabs.onBackPressed();
        assertTrue(shadowOf(tabs).getResultIntent().getBooleanExtra("deleteAllTabs", false));
        returnToBrowser(tabs);
        // the browser starts over with one blank tab
        assertEquals("1", tabCounter());
        assertEquals(Arrays.asList("0*"), storedTabs());
    }

    @Test
    public void closingEveryTabOneByOneReportsAllClosedAndLeavingUnchangedReportsNothing() {
        TabsActivity tabs = openTabs();
        // Leaving without any change gives RESULT_CANCELED.
        tabs.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tabs).getResultCode());

        tabs = openTabs();
        RecyclerView list = tabs.findViewById(R.id.activity_tabs_RecyclerView);
        // Closed rows keep their positions at height 0, so positions 0 to 2 reach each tab in
        // turn.
        for (int i = 0; i < 3; i++) {
            row(list, i).findViewById(R.id.tabs_item_delete_imgView).performClick();
            idle();
        }
        assertTrue(storedTabs().isEmpty());
        // the toolbar's back arrow
        android.view.ViewGroup toolbar = tabs.findViewById(R.id.tabs_toolbar);
        // The toolbar's back arrow is its ImageButton child, so that child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        Intent result = shadowOf(tabs).getResultIntent();
        // Closing every tab one by one is reported as deleteAllTabs, without a deleteTab list.
        assertTrue(result.getBooleanExtra("deleteAllTabs", false));
        assertFalse(result.hasExtra("deleteTab"));
        returnToBrowser(tabs);
        assertEquals("1", tabCounter());
        assertEquals(Arrays.asList("0*"), storedTabs());
    }
}
