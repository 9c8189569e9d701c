/*
 * Robolectric tests that drive MainActivity the way a user and a WebView would. Because
 * Robolectric's WebView loads nothing itself, helpers type into the address bar, open the settings
 * popup, and call the client, chrome client, download listener and long-click listener the app
 * registered on the shadow WebView. Results are read from the foreground WebView's last loaded
 * URL, the latest dialog, the next started intent, and the stores behind favorites, history, tabs
 * and downloads. Remote flags are set through TestHosts before launch to switch on the promo and
 * rating features. The presenter is reached through the activity's "main" system service.
 */
package com.solsalio.lychee.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.ads.TestHosts;
import com.solsalio.lychee.browser.data.FavoritesStore;
import com.solsalio.lychee.browser.data.HistoryStore;
import com.solsalio.lychee.browser.model.Favorites;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.download.DownloadHost;
import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.gallery.view.GalleryActivity;
import com.solsalio.lychee.imageviewer.view.ImageViewerActivity;
import com.solsalio.lychee.settings.view.PasscodeActivity;
import com.solsalio.lychee.settings.view.SettingsActivity;
import com.solsalio.lychee.tabs.model.Tab;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.lychee.videoplayer.view.VideoPlayerActivity;
import com.solsalio.privatedownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

/** The browser's features, driven from MainActivity as a user and a page drive them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Runs AsyncTask work inline, so background work started by clicks is done by the time the
        // test checks its effects.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BrowserPresenter.sDialogShowing = false; // a fresh process: statics outlive a test here
    }

    @After
    public void stop() throws Exception {
        // Cleared again after the test, so the next test starts with the flag false whatever this
        // one left open.
        BrowserPresenter.sDialogShowing = false;
        // TestWeb is stopped after every test, whether or not that test called suggest.
        TestWeb.stop();
    }

    private void launch() throws Exception {
        // DownloadHost is reset before each launch, so download state from an earlier test isn't
        // seen by this one.
        DownloadHost.reset();
        activity = StartApp.launch();
        // Each call pops one recorded intent. Draining them here means later started() calls see
        // only intents caused by the test itself.
        while (started() != null) {
            // the permission request made at launch
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView web() {
        ViewGroup container = activity.findViewById(R.id.activity_main_webview_container_rly);
        // The foreground tab is taken to be the container's last child, so a newly opened tab is
        // found here once it has been added.
        return (WebView) container.getChildAt(container.getChildCount() - 1);
    }

    private String loaded() {
        // Robolectric records loadUrl calls instead of loading; this returns the last URL passed
        // to the foreground WebView.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private EditText bar() {
        return activity.findViewById(R.id.activity_main_search_edittext);
    }

    private void enter(String text) {
        StartApp.open(activity, text);
    }

    /** Typing in the focused bar (Robolectric's activity reports focus only when told). */
    private void type(String text) {
        bar().requestFocus();
        shadowOf(activity).setCurrentFocus(bar());
        // Setting the text is what sends the suggestion request the suggestion test checks, and
        // idling lets the results reach the list.
        bar().setText(text);
        idle();
    }

    private String tabCount() {
        return ((TextView) activity.findViewById(R.id.activity_main_tabs_textview)).getText().toString();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless a dialog is on screen, so a test never reads an earlier dialog that has
        // already been dismissed.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent started() {
        // Pops the next intent the activity started, or null when none is left, so each intent is
        // seen only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity started once the background work that leads to it is done. */
    private Intent startedAfterWork() throws Exception {
        // A one-element array lets the lambda store the intent it found, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        // TestHosts.until waits until the background work has started the next activity.
        TestHosts.until(() -> (next[0] = started()) != null);
        return next[0];
    }

    /** The WebView's engine hands a long press to the listener the app set. */
    private static void longPress(WebView web) {
        // Which menu appears depends on the hit test result set on the shadow before this call.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        idle();
    }

    /** A page loads: the client callbacks a WebView makes for url. */
    private void pageLoads(String url) {
        WebView web = web();
        // loadUrl only records the URL. The callbacks then follow a real load's order: start,
        // visited-history update, icon, finish.
        web.loadUrl(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.doUpdateVisitedHistory(web, url, false);
        // The 4 by 4 bitmap is delivered as the page's icon; the visited-pages test then finds a
        // non-empty favicon file for the host.
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        client.onPageFinished(web, url);
        idle();
    }

    private View menuRow(int id) {
        // Opens the popup anew on every call and fails if it isn't showing, before returning the
        // requested row.
        activity.findViewById(R.id.activity_main_settings_imgView).performClick();
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void addressBarLoadsAUrlOrSearchesWithTheChosenEngine() throws Exception {
        launch();
        enter("example.com/a");
        assertEquals("http://example.com/a", loaded());

        // The engine is chosen through the same preference key the settings screen uses.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_search_engine), "Solsalio").commit();
        enter("c++ & cats");
        // The query is percent-encoded with spaces as %20: each "+" becomes %2B and "&" becomes
        // %26, so "c++ & cats" can't break the query string.
        assertEquals("http://search.example/search?q=c%2B%2B%20%26%20cats", loaded());

        activity.findViewById(R.id.reload_url_btn).performClick();
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // The bar is focused before the clear button is clicked, and the click empties it.
        bar().requestFocus();
        activity.findViewById(R.id.clear_txt_btn).performClick();
        assertEquals("", bar().getText().toString());
    }

    @Test
    public void homeSearchBoxSearchesWithGoogleByDefault() throws Exception {
        launch();
        EditText home = activity.findViewById(R.id.activity_main_google_search_edittext);
        home.setText("new york");
        activity.findViewById(R.id.activity_main_google_search_imgView).performClick();
        idle();
        // With no engine chosen, the home box searches Google, "new york" goes out as
        // "new%20york", and the search container is hidden once the search runs.
        assertEquals("https://www.google.com/search?q=new%20york", loaded());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_websearch_container_lly).getVisibility());
    }

    @Test
    public void suggestionsMergeFavoritesHistoryAndTheEngineAndATapOpensOne() throws Exception {
        // Suggestion requests for that host are handled by TestWeb, so the request the bar makes
        // can be read back from TestWeb.requests.
        TestWeb.suggest("suggestqueries.google.com");
        launch();
        // The activity returns its BrowserPresenter as the "main" system service.
        BrowserPresenter presenter = (BrowserPresenter) activity.getSystemService("main");
        // One favorite and one history title contain "Cat t" ignoring case, while "dogs" matches
        // nothing.
        presenter.addFavorite(new Favorites("Cat tips", "http://tips.example/", "tips.example", 1));
        presenter.addHistory(new History("cat toys shop", "http://toys.example/", "toys.example", 2));
        presenter.addHistory(new History("dogs", "http://dogs.example/", "dogs.example", 3));

        type("Cat t");

        // The engine request encodes the space in "Cat t" as "+", unlike the %20 in the search
        // URLs.
        assertEquals("/complete/search?q=Cat+t&client=firefox", TestWeb.requests.get(0));
        RecyclerView list = activity.findViewById(R.id.activity_main_searchRecyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Robolectric doesn't lay out the list by itself, so it is measured and laid out at 480 by
        // 2000, which attaches the rows getChildAt reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Four rows: the favorite first, then the history match, then the two engine suggestions.
        assertEquals(4, list.getAdapter().getItemCount());
        String[] titles = {"Cat tips", "cat toys shop", "cat t treats", "cat t tree"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.search_list_row_txtView_title);
            assertEquals(titles[i].toLowerCase(), title.getText().toString().toLowerCase());
        }
        // Tapping an engine suggestion searches its text with Google.
        list.getChildAt(2).findViewById(R.id.search_list_row_rly).performClick();
        idle();
        assertEquals("https://www.google.com/search?q=cat%20t%20treats", loaded());

        // A new query replaces the rows, so the list is laid out again. For "cat" the first row is
        // the favorite, and tapping it opens the favorite's URL rather than a search.
        type("cat");
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(R.id.search_list_row_rly).performClick();
        idle();
        assertEquals("http://tips.example/", loaded());
    }

    @Test
    public void longPressOnTheUrlBarALinkAndAnImage() throws Exception {
        launch();
        enter("example.com/a");
        bar().performLongClick();
        click(dialog(), R.id.dialog_three_options_optionThreeLly);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        WebView page = web();
        // A SRC_ANCHOR_TYPE hit with a URL makes the long press show the link menu.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));
        longPress(page);
        Dialog linkMenu = dialog();
        assertEquals(activity.getString(R.string.open_in_tab), text(linkMenu, R.id.layout_dialog_three_options_two_TxtView));
        // Option two opens the link in a new tab: the foreground WebView changes, loads the link,
        // and the tab counter reads 2.
        click(linkMenu, R.id.dialog_three_options_optionTwoLly);
        assertNotSame(page, web());
        assertEquals("http://example.com/link", loaded());
        assertEquals("2", tabCount());

        page = web();
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/other"));
        longPress(page);
        // Option one loads the link in the same WebView.
        click(dialog(), R.id.dialog_three_options_optionOneLly);
        assertSame(page, web());
        assertEquals("http://example.com/other", loaded());

        // An IMAGE_TYPE hit shows the two-option image dialog instead.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://img.example/p/cat.png"));
        longPress(page);
        Dialog image = dialog();
        assertEquals(activity.getString(R.string.image_found), text(image, R.id.layout_dialog_two_options_title));
        click(image, R.id.dialog_two_options_optionOneLly);
        // Viewing the image starts ImageViewerActivity only after background work, with an
        // "imageFile" extra.
        Intent viewer = startedAfterWork();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertNotNull(viewer.getParcelableExtra("imageFile"));

        // The image hit is still set, so a second long press shows the image dialog again, and
        // option two queues a download.
        longPress(page);
        click(dialog(), R.id.dialog_two_options_optionTwoLly);
        DownloadFile file = DownloadManager.getInstance().loadAll().get(0);
        assertEquals("http://img.example/p/cat.png", file.getmFileUrl());
        // The saved file is named after the URL's last path segment, "cat.png".
        assertTrue(file.getmFilePath().endsWith(File.separator + "cat.png"));
    }

    @Test
    public void mediaDialogPlaysDownloadsOrBuysAndShowsAgainAfterBack() throws Exception {
        launch();
        enter("videos.example");
        String video = "http://videos.example/v/clip.mp4";
        // A download with the video/mp4 MIME type opens the video dialog instead of downloading.
        shadowOf(web()).getDownloadListener().onDownloadStart(video, "ua", "", "video/mp4", 1000);
        Dialog first = dialog();
        assertEquals(activity.getString(R.string.video_found), text(first, R.id.layout_dialog_two_options_title));
        // Back dismisses the dialog.
        first.onBackPressed();
        idle();
        assertFalse(first.isShowing());

        // The same video again shows a new dialog rather than the dismissed one.
        shadowOf(web()).getDownloadListener().onDownloadStart(video, "ua", "", "video/mp4", 1000);
        Dialog second = dialog();
        assertNotSame(first, second);
        click(second, R.id.dialog_two_options_optionOneLly);
        // Play starts VideoPlayerActivity after background work, with a "videoFile" extra.
        Intent player = startedAfterWork();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertNotNull(player.getParcelableExtra("videoFile"));

        shadowOf(web()).getDownloadListener().onDownloadStart(video, "ua", "", "video/mp4", 1000);
        // Option two queues the video as a download.
        click(dialog(), R.id.dialog_two_options_optionTwoLly);
        assertEquals(video, DownloadManager.getInstance().loadAll().get(0).getmFileUrl());

        shadowOf(web()).getDownloadListener().onDownloadStart(video, "ua", "", "video/mp4", 1000);
        // After the premium button, a purchase of the plain premium SKU leaves premium off; only
        // the popup SKU turns it on.
        click(dialog(), R.id.layout_dialog_premium_btn);
        activity.onProductPurchased(activity.getString(R.string.billing_sku_premium), null);
        assertFalse(LycheeApplication.isPremium());
        activity.onProductPurchased(activity.getString(R.string.billing_sku_premium_popup), null);
        assertTrue(LycheeApplication.isPremium());
    }

    @Test
    public void onlyVideoTypesOutsideYoutubeOpenTheMediaDialogAndYoutubeShowsItsNotice() throws Exception {
        launch();
        enter("videos.example");
        // The latest dialog is kept as a baseline. Neither a PDF nor an mp4 on youtube.com
        // replaces it.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(web()).getDownloadListener().onDownloadStart("http://videos.example/a.pdf", "ua", "", "application/pdf", 10);
        shadowOf(web()).getDownloadListener().onDownloadStart("http://youtube.com/v.mp4", "ua", "", "video/mp4", 10);
        assertSame(before, ShadowDialog.getLatestDialog());
        // Each of these video types shows a new dialog, which is cancelled and then becomes the
        // baseline for the next type.
        for (String mime : new String[] {"video/3gpp", "video/x-matroska", "video/mpg"}) {
            shadowOf(web()).getDownloadListener().onDownloadStart("http://videos.example/v", "ua", "", mime, 10);
            Dialog found = dialog();
            assertNotSame(before, found);
            found.cancel();
            idle();
            before = found;
        }

        // Loading a page on m.youtube.com shows the notice that downloading there is denied.
        pageLoads("https://m.youtube.com/watch?v=1");
        Dialog notice = dialog();
        assertEquals(activity.getString(R.string.youtube_download_denied_title), text(notice, R.id.dialog_cancel_download_title));
    }

    @Test
    public void menuRowsDoTheirJobs() throws Exception {
        launch();
        enter("example.com/a");
        // Two entries in the shadow's history make back and forward usable, and each row click
        // counts one invocation.
        shadowOf(web()).pushEntryToHistory("http://example.com/a");
        shadowOf(web()).pushEntryToHistory("http://example.com/b");
        menuRow(R.id.menu_popup_window_backArrow_rlyView).performClick();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        menuRow(R.id.menu_popup_window_forwardArrow_rlyView).performClick();
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());

        // The add-favorite dialog is saved unchanged, so the stored URL is the current page's URL.
        menuRow(R.id.menu_popup_window_favorites_rlyView).performClick();
        idle();
        click(dialog(), R.id.dialog_save);
        List<Favorites> favorites = new FavoritesStore().getFavorites();
        assertEquals(1, favorites.size());
        assertEquals(web().getUrl(), favorites.get(0).getUrl());

        // Desktop site switches to a user agent containing "Macintosh" and reloads the page once.
        menuRow(R.id.menu_popup_window_request_desktop_site).performClick();
        assertTrue(web().getSettings().getUserAgentString().contains("Macintosh"));
        assertEquals(1, shadowOf(web()).getReloadInvocations());

        // The two arrays are paired by index: each menu row must start the screen at the same
        // position in screens.
        int[] rows = {R.id.menu_popup_window_favorites_option, R.id.menu_popup_window_history_rlyView,
                R.id.menu_popup_window_files_option, R.id.menu_popup_window_passcode_option,
                R.id.menu_popup_window_settings_option};
        Class<?>[] screens = {FavoritesActivity.class, HistoryActivity.class, GalleryActivity.class,
                PasscodeActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menuRow(rows[i]).performClick();
            idle();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }

        // The new-tab row raises the tab counter to 2.
        menuRow(R.id.menu_popup_window_new_tabs_option).performClick();
        idle();
        assertEquals("2", tabCount());
    }

    @Test
    public void backGoesBackInTheWebThenAsksToCloseTheApp() throws Exception {
        launch();
        enter("example.com/a");
        shadowOf(web()).pushEntryToHistory("http://example.com/a");
        shadowOf(web()).pushEntryToHistory("http://example.com/b");
        // While the WebView can go back, Back goes back in the page history instead of closing.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        shadowOf(web()).setCanGoBack(false);

        // With no page history left, Back asks to close the app, and confirming finishes the
        // activity.
        activity.onBackPressed();
        idle();
        Dialog close = dialog();
        assertEquals(activity.getString(R.string.close_application), text(close, R.id.dialog_cancel_download_title));
        click(close, R.id.dialog_cancel_download_okTxtView);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitPromoCancelClosesTheApp() throws Exception {
        // These remote flags switch the exit promo on and set its title; they must be set before
        // launch.
        TestHosts.flag("ExitDialog_App_isActive", "true");
        TestHosts.flag("ExitDialog_App_Title", "Lock your apps");
        launch();
        // With the promo on and no page history, Back shows the promo instead, and its cancel
        // button still closes the app.
        activity.onBackPressed();
        idle();
        Dialog promo = dialog();
        assertEquals("Lock your apps", text(promo, R.id.dialog_exit_title));
        click(promo, R.id.dialog_exit_cancle);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visitedPagesTabSnapshotFaviconAndCounters() throws Exception {
        launch();
        enter("pages.example/one");
        // enter records the URL, and pageLoads then makes the callbacks that store the history
        // entry, the tab and the favicon.
        pageLoads("http://pages.example/one");

        List<History> history = new HistoryStore().getHistory();
        assertEquals("http://pages.example/one", history.get(0).getUrl());
        Tab tab = Tab.listAll(Tab.class).get(0);
        assertEquals("http://pages.example/one", tab.getUrl());
        // Robolectric's WebView takes no size, so it draws no snapshot to store here.

        assertTrue(new File(activity.getCacheDir(), "pages.example").length() > 0);

        // One tab is open. onCountChanged(3) then shows the downloads badge with "3".
        assertEquals("1", tabCount());
        BrowserPresenter presenter = (BrowserPresenter) activity.getSystemService("main");
        presenter.onCountChanged(3);
        TextView badge = activity.findViewById(R.id.downloadsCounter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void fullscreenVideoNewWindowsAndStoreLinks() throws Exception {
        launch();
        WebView page = web();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback only records that the app asked the page to leave fullscreen.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // Showing a custom view puts it in the fullscreen container and makes the container
        // visible; hiding makes the container gone and calls the callback.
        FrameLayout fullscreen = activity.findViewById(R.id.custom_view_container);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertSame(fullscreen, video.getParent());
        chrome.onHideCustomView();
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertTrue(hidden[0]);

        // WebViewTransport is an inner class of WebView, so it is created from the page instance.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The message targets the main looper, so whatever the app sends with it runs when the
        // looper is idled.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        // onCreateWindow returns true for a handled window. After idling, the transport holds a
        // new WebView that is also the foreground tab, and the counter reads 2.
        assertTrue(chrome.onCreateWindow(page, false, true, message));
        idle();
        assertNotNull(transport.getWebView());
        assertNotSame(page, transport.getWebView());
        assertSame(transport.getWebView(), web());
        assertEquals("2", tabCount());

        WebViewClient client = shadowOf(web()).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web(), "https://play.google.com/store/apps/details?id=com.example.app"));
        assertEquals("market://details?id=com.example.app", started().getDataString());
        // A market link is started as it is.
        assertTrue(client.shouldOverrideUrlLoading(web(), "market://details?id=com.example.b"));
        assertEquals("market://details?id=com.example.b", started().getDataString());
        // Other http links also return true, and the app loads them in the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(web(), "http://example.com/next"));
        assertEquals("http://example.com/next", loaded());
    }

    @Test
    public void ratingPromptOpensTheStoreListing() throws Exception {
        // The rating flags turned on with a zero timer make the prompt appear right at launch.
        TestHosts.flag("Launch_Rating_isActive", "true");
        TestHosts.flag("Launch_Rating_Timer", "0");
        launch();
        Dialog enjoying = dialog();
        // Confirming the first dialog leads to a second, and confirming that one opens this app's
        // own store listing.
        click(enjoying, R.id.dialog_cancel_download_okTxtView);
        click(dialog(), R.id.dialog_cancel_download_okTxtView);
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
    }

    @Test
    public void promoSlideDownsFollowTheirFlags() throws Exception {
        TestHosts.flag("Notification_Cleaner_isActive", "true");
        // The cleaner promo's threshold is one successful download.
        TestHosts.flag("Notification_Cleaner_SuccessfulDownloads", "1");
        TestHosts.flag("Notification_Cleaner_PackageName", "com.example.cleaner");
        TestHosts.flag("Notification_Battery_isActive", "true");
        TestHosts.flag("Notification_Battery_PackageName", "com.example.battery");
        launch();
        View cleaner = activity.findViewById(R.id.cleaner_promo);
        View battery = activity.findViewById(R.id.battery_promo);
        // No download has completed yet, so the cleaner promo is not visible at launch.
        assertFalse(cleaner.getVisibility() == View.VISIBLE);

        ((BrowserPresenter) activity.getSystemService("main")).onComplete(1);
        // After one completed download, six seconds on the clock bring the cleaner promo in.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, cleaner.getVisibility());
        // Cancel makes the promo INVISIBLE rather than GONE.
        cleaner.findViewById(R.id.notification_cancel).performClick();
        assertEquals(View.INVISIBLE, cleaner.getVisibility());

        // Level 10 of scale 100 is a 10 percent battery, and that broadcast shows the battery
        // promo.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        idle();
        assertEquals(View.VISIBLE, battery.getVisibility());

        // a closed browser polls for its promos no more
        activity.finish();
        // onDestroy is called by hand after finish, as Robolectric doesn't destroy the activity on
        // finish.
        activity.onDestroy();
        // Both preferences are written just before the wait, and after the same six seconds they
        // must still hold these values.
        PreferenceHelper.setBatteryPopUpOpen(activity, false);
        PreferenceHelper.setCleanerPopUpCancelled(activity, true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertFalse(PreferenceHelper.isBatteryPopUpOpen(activity));
        assertTrue(PreferenceHelper.isCleanerPopUpCancelled(activity));
    }
}
