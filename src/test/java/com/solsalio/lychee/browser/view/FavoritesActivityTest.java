/*
 * Robolectric tests that drive the favorites feature through MainActivity. A page is added from
 * the browser menu. FavoritesActivity is then built by hand from the intent MainActivity started
 * for result, and its result is fed back into MainActivity. Helpers read the same data in three
 * places: the stored Favorites rows, the titles the RecyclerView shows, and the edit toolbar's
 * count and buttons, so each step is checked both on screen and in storage. The static tapMenu,
 * visit and longPress helpers are shared with HistoryActivityTest, and each one idles the main
 * looper after clicking so posted work finishes before the next assertion.
 */
package com.solsalio.lychee.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.privatedownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    private MainActivity main;
    private FavoritesActivity favorites;
    private RecyclerView list;

    @Before
    public void launch() {
        // Runs AsyncTask work inline on the calling thread, so database loads and saves triggered
        // by clicks are finished when the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = StartApp.launch();
    }

    /**
     * Runs every task queued on the paused main looper, including work posted by clicks and
     * dialogs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the browser's menu and taps the given entry. */
    static void tapMenu(MainActivity main, int id) {
        // The settings icon opens the popup first. The entry is then looked up in the latest popup
        // window's content, because the popup's views are not in the activity's view hierarchy.
        main.findViewById(R.id.activity_main_settings_imgView).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    /** Types into the browser's address bar and goes. */
    static void visit(MainActivity main, String url) {
        EditText bar = main.findViewById(R.id.activity_main_search_edittext);
        bar.setText(url);
        // Fires the bar's editor action as the keyboard's Go key would, which is how the typed URL
        // gets loaded.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events share the same down time so they form one gesture; the touch lands at (1, 1)
        // inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the paused clock by one second runs the long-press callback scheduled by the
        // down event before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private void openFavorites() {
        tapMenu(main, R.id.menu_popup_window_favorites_option);
        // Robolectric records the started activity instead of launching it. Request code 2 is the
        // one MainActivity uses for the favorites screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        // The screen is built from that same recorded intent so receiveResult can later match its
        // result to this request.
        favorites = Robolectric.buildActivity(FavoritesActivity.class, started.intent).setup().get();
        idle();
        list = favorites.findViewById(R.id.favoritesRecyclerView);
    }

    /**
     * The view holder for an adapter position exists only once the list has laid it out; its
     * clickable row layout is returned.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llyFavoritesRow);
    }

    /**
     * Reads only the child views currently attached, in screen order, so it reflects what is
     * visible rather than the adapter's data.
     */
    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Each stored favorite as "title url" in listAll's order. An edited row keeps its place in
     * this list, as the edit test checks.
     */
    private static List<String> stored() {
        List<String> titles = new ArrayList<>();
        for (Favorites favorite : Favorites.listAll(Favorites.class)) {
            titles.add(favorite.getTitle() + " " + favorite.getUrl());
        }
        return titles;
    }

    /**
     * Packs the toolbar title and the visibility of the edit and delete buttons into one string,
     * for example "2 selected edit=false delete=true" with two rows selected.
     */
    private String selection() {
        return ((TextView) favorites.findViewById(R.id.txtTitle_toolbar)).getText() + " edit="
                + (favorites.findViewById(R.id.btnEditSelect_toolbar).getVisibility() == View.VISIBLE) + " delete="
                + (favorites.findViewById(R.id.btnDelete_toolbar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theCurrentPageIsAddedFromTheMenuAndOpenedFromTheFavoritesScreen() {
        visit(main, "http://cats.example/");
        // The menu's favorites row opens the add dialog, prefilled with the current URL. Only the
        // title is typed before saving.
        tapMenu(main, R.id.menu_popup_window_favorites_rlyView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("http://cats.example/", ((EditText) dialog.findViewById(R.id.favorite_dialog_txtUrl)).getText().toString());
        ((EditText) dialog.findViewById(R.id.favorite_dialog_txtTitle)).setText("Cats");
        dialog.findViewById(R.id.dialog_save).performClick();
        idle();
        assertEquals(Arrays.asList("Cats http://cats.example/"), stored());
        assertEquals("cats.example", Favorites.first(Favorites.class).getFaviconIcon());

        // Moving to another page first means the final check can only pass if the favorite, not
        // the current page, set the bar's text.
        visit(main, "http://dogs.example/");
        openFavorites();
        assertEquals(Arrays.asList("Cats"), shown());
        row(0).performClick();
        assertTrue(favorites.isFinishing());
        // The two activities aren't linked under Robolectric, so the finished screen's result code
        // and intent are passed to MainActivity by hand.
        shadowOf(main).receiveResult(favorites.getIntent(), shadowOf(favorites).getResultCode(), shadowOf(favorites).getResultIntent());
        idle();
        assertEquals("http://cats.example/", ((TextView) main.findViewById(R.id.activity_main_search_edittext)).getText().toString());
    }

    @Test
    public void editModeSelectsEditsOneAndDeletesTheSelected() {
        // The three rows are saved straight to the database before the screen opens, so the list
        // loads them when it is created.
        new Favorites("Cats", "http://cats.example/", "cats.example", 1L).save();
        new Favorites("Dogs", "http://dogs.example/", "dogs.example", 2L).save();
        new Favorites("Fish", "http://fish.example/", "fish.example", 3L).save();
        openFavorites();

        favorites.findViewById(R.id.btnEdit_toolbar).performClick();
        idle();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorites_edit_toolbar).getVisibility());
        // Entering edit mode shows the edit toolbar with nothing selected and both actions hidden.
        assertEquals("0 selected edit=false delete=false", selection());

        // one selected can be edited and deleted, two only deleted, none neither
        row(0).performClick();
        assertEquals("1 selected edit=true delete=true", selection());
        row(1).performClick();
        assertEquals("2 selected edit=false delete=true", selection());
        // Tapping a selected row again deselects it, so these two taps bring the count back to
        // zero.
        row(1).performClick();
        row(0).performClick();
        assertEquals("0 selected edit=false delete=false", selection());

        row(1).performClick();
        // With only row 1 (Dogs) selected, the edit action opens the dialog for that favorite.
        favorites.findViewById(R.id.btnEditSelect_toolbar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.favorite_dialog_txtTitle)).setText("Puppies");
        ((EditText) dialog.findViewById(R.id.favorite_dialog_txtUrl)).setText("http://puppies.example/");
        dialog.findViewById(R.id.dialog_save).performClick();
        idle();
        // The edit replaces Dogs in place, so both the database and the list keep the edited row
        // second.
        assertEquals(Arrays.asList("Cats http://cats.example/", "Puppies http://puppies.example/", "Fish http://fish.example/"), stored());
        assertEquals(Arrays.asList("Cats", "Puppies", "Fish"), shown());
        // Saving an edit leaves edit mode and brings back the normal toolbar.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorites_toolbar).getVisibility());

        favorites.findViewById(R.id.btnEdit_toolbar).performClick();
        idle();
        row(0).performClick();
        row(2).performClick();
        // Rows 0 and 2 are Cats and Fish, and the confirmation message begins with the selected
        // count.
        favorites.findViewById(R.id.btnDelete_toolbar).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_cancel_download_msg)).getText().toString().startsWith("2 items "));
        // Confirming removes both rows from the database and from the list.
        dialog.findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        idle();
        assertEquals(Arrays.asList("Puppies http://puppies.example/"), stored());
        assertEquals(Arrays.asList("Puppies"), shown());

        // select all from the edit bar's menu, then delete: the empty screen shows
        favorites.findViewById(R.id.btnEdit_toolbar).performClick();
        idle();
        // The menu item is clicked on the activity directly. With one row left, select all gives a
        // count of one, so edit shows as well as delete.
        shadowOf(favorites).clickMenuItem(R.id.selectAll);
        idle();
        assertEquals("1 selected edit=true delete=true", selection());
        favorites.findViewById(R.id.btnDelete_toolbar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_download_okTxtView).performClick();
        idle();
        assertTrue(stored().isEmpty());
        // With no rows left, the empty-state layout is shown.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.noFavoritesLayout).getVisibility());
    }

    @Test
    public void aLongPressStartsEditModeWithThatRowSelected() {
        new Favorites("Cats", "http://cats.example/", "cats.example", 1L).save();
        new Favorites("Dogs", "http://dogs.example/", "dogs.example", 2L).save();
        openFavorites();

        longPress(row(1));
        // The long press must not act as a tap, which would open the page and finish the screen.
        assertFalse(favorites.isFinishing());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorites_edit_toolbar).getVisibility());
        assertEquals("1 selected edit=true delete=true", selection());
    }
}
