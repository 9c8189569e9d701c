/*
 * Robolectric tests of SettingsActivity tap preference rows as a user does and answer the dialogs
 * that follow. They then check the value PreferenceHelper returns, the snackbar text, and effects
 * elsewhere: the browser's search URL, cleared cookies and history, resumed downloads, and the
 * passcode lock exchanged with the HEXLOCK package. That package is simulated by installing a
 * PackageInfo with a chosen versionCode on the shadow package manager. What the app sends it is
 * read back from the application's broadcast log. idle moves the main looper 300 ms ahead so
 * delayed posts run before each assertion.
 */
package com.solsalio.lychee.settings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.browser.model.History;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.DownloadHost;
import com.solsalio.lychee.download.model.DownloadFile;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.privatedownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The settings screen and the passcode lock handed to Hexlock. A phone-sized screen, so
 * that every preference row, the passcode switch among them, is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsTest {

    /**
     * Package name the passcode tests install and expect broadcasts and store links to name.
     */
    private static final String HEXLOCK = "com.ixravel.hexlock";

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Unlike a plain idle, idleFor advances the clock, so work posted with a delay of up to
        // 300 ms also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static SettingsActivity settings() {
        // Builds the screen with no intent and runs it through setup to the resumed state.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the row of the preference with this key, as the user taps it in the list. */
    private static void tapRow(Activity activity, int key) {
        // The preferences live in a PreferenceFragment placed in content_frame; its rows are in
        // the ListView with the id android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Object pref = fragment.findPreference(activity.getString(key));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the Preference objects themselves, so an identity comparison
            // finds the row.
            if (list.getAdapter().getItem(i) == pref) {
                // The child view is indexed relative to the first visible position; a row scrolled
                // off screen yields a null view here.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        // Thrown when the preference is not in the adapter at all, for example because the screen
        // removed it.
        throw new AssertionError("no row " + activity.getString(key));
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void installHexlock(int versionCode) {
        // Only the package name and versionCode are set, which is what the version-dependent tests
        // below vary.
        PackageInfo info = new PackageInfo();
        info.packageName = HEXLOCK;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The state last sent to Hexlock, or null when nothing was sent to it. */
    private Boolean lastSentToHexlock() {
        Boolean enabled = null;
        // All broadcasts are scanned in order and the last one addressed to the package wins. A
        // missing enabled extra reads as false.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (HEXLOCK.equals(intent.getPackage())) {
                enabled = intent.getBooleanExtra("enabled", false);
            }
        }
        return enabled;
    }

    private static String storeLink(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next one,
        // or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void settingsFromTheBrowserMenuChooseTheEngineTheBrowserSearchesWith() {
        MainActivity main = StartApp.launch();
        // The settings icon opens a popup window; its settings option starts SettingsActivity,
        // which is then built by hand from the recorded intent.
        main.findViewById(R.id.activity_main_settings_imgView).performClick();
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.menu_popup_window_settings_option).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        idle();

        tapRow(settings, R.string.pref_search_engine);
        ((ListView) dialogView(R.id.settings_search_engine_dialog_list)).performItemClick(null, 1, 1);
        idle();
        assertEquals("Bing", PreferenceHelper.getSearchEngine(settings));
        assertEquals("Bing was set as the default search engine", snackbar(settings));

        // The buy button asks billing, which answers unpaid here.
        settings.findViewById(R.id.buy_btn).performClick();
        idle();
        // Premium stays off, because billing answers unpaid here.
        assertFalse(LycheeApplication.isPremium());
        settings.finish();

        EditText bar = main.findViewById(R.id.activity_main_search_edittext);
        bar.setText("lychee");
        // Sending GO from the search bar loads a search built with the chosen engine. loadedUrls
        // gathers every WebView's last URL, so the check does not depend on which tab loaded it.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertTrue(loadedUrls(main.getWindow().getDecorView()).contains("https://www.bing.com/search?q=lychee"));
    }

    private static String loadedUrls(View view) {
        // A WebView's subtree is not searched; its shadow records the URL, followed by a space
        // that separates entries.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl() + " ";
        }
        StringBuilder urls = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                urls.append(loadedUrls(((ViewGroup) view).getChildAt(i)));
            }
        }
        return urls.toString();
    }

    @Test
    @Config(qualifiers = "land")
    public void settingsOpenInLandscapeWithThePasscodeRowBelowTheVisibleRows() {
        // Version 5 is supported and the lock is already stored on. In landscape the passcode row
        // starts out not laid out, so its Switch is not in the view tree yet.
        installHexlock(5);
        PreferenceHelper.setPasscodeLockEnabled(app, true);
        SettingsActivity settings = settings();
        assertNull(settings.findViewById(R.id.switchPasscode));
        tapRow(settings, R.string.pref_vibration);
        assertEquals("Vibration is On", snackbar(settings));

        // scrolled to, the passcode row shows the stored lock
        ListView list = settings.findViewById(android.R.id.list);
        // Selecting the last adapter item scrolls the list so that the passcode row gets bound.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        assertTrue(((Switch) settings.findViewById(R.id.switchPasscode)).isChecked());
    }

    @Test
    public void clearBrowsingDataClearsTheCheckedStoresOnly() {
        SettingsActivity settings = settings();
        new History("page", "https://example.com/", "", 1L).save();
        CookieManager.getInstance().setCookie("https://example.com/", "a=1");

        tapRow(settings, R.string.pref_clear_browsing_data);
        ((CheckBox) dialogView(R.id.clear_history_checkBox)).setChecked(false);
        ((CheckBox) dialogView(R.id.clear_cookies_checkBox)).setChecked(true);
        dialogView(R.id.dialog_clear_textView).performClick();
        idle();
        assertNull(CookieManager.getInstance().getCookie("https://example.com/"));
        assertEquals(1, History.count(History.class));
        assertEquals("Cookies cleared", snackbar(settings));

        // History is left as the dialog presents it. Because the history count drops to zero, the
        // dialog must open with history checked, and the snackbar then reports everything cleared.
        tapRow(settings, R.string.pref_clear_browsing_data);
        ((CheckBox) dialogView(R.id.clear_cache_checkBox)).setChecked(true);
        ((CheckBox) dialogView(R.id.clear_cookies_checkBox)).setChecked(true);
        dialogView(R.id.dialog_clear_textView).performClick();
        idle();
        assertEquals(0, History.count(History.class));
        assertEquals("All browsing data cleared", snackbar(settings));
    }

    @Test
    public void simultaneousDownloadsAsksFromFiveAndResumesWithTheNewLimit() {
        // Clears the download host state and starts the app's services, so changing the limit can
        // restart stored downloads.
        DownloadHost.reset();
        StartApp.hostServices();
        SettingsActivity settings = settings();
        // Only the row's status is asserted later; the download is not expected to finish.
        DownloadFile paused = new DownloadFile(new File(app.getCacheDir(), "a.mp4").getPath(), "http://127.0.0.1:9/a.mp4", "a.mp4", "video");
        paused.setmFileStatus(DownloadFile.PAUSE);
        paused.save();

        tapRow(settings, R.string.pref_simultaneous_downloads);
        android.app.AlertDialog list = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 stands for a limit of 3, so the list's values start at 1; the positive button
        // applies the choice.
        list.getListView().performItemClick(null, 2, 2);
        list.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, PreferenceHelper.getSimultaneousDownloads(settings));
        assertEquals("Simultaneous downloads 3", snackbar(settings));
        // Applying a new limit moves the paused download out of PAUSE.
        assertFalse(DownloadFile.PAUSE == DownloadFile.findById(DownloadFile.class, paused.getId()).getmFileStatus());

        tapRow(settings, R.string.pref_simultaneous_downloads);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        idle();
        TextView ok = (TextView) dialogView(R.id.dialog_ok_textView);
        assertEquals("Set to 6", ok.getText().toString());
        ok.performClick();
        idle();
        assertEquals(6, PreferenceHelper.getSimultaneousDownloads(settings));
        // The row's number view shows the new limit once it is stored.
        assertEquals("6", ((TextView) settings.findViewById(R.id.simultaneous_downloads_number_TextView)).getText().toString());

        // A network that comes back resumes the downloads with the stored limit as well.
        paused = DownloadFile.findById(DownloadFile.class, paused.getId());
        paused.setmFileStatus(DownloadFile.PAUSE);
        paused.save();
        // The broadcast is sent without changing the shadow network, and it still resumes the
        // re-paused row.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(DownloadFile.PAUSE == DownloadFile.findById(DownloadFile.class, paused.getId()).getmFileStatus());
    }

    @Test
    public void wifiAndVibrationRowsSetWhatTheDownloadCodeReads() {
        SettingsActivity settings = settings();
        // Each tap turns an off preference on and reports the new state in a snackbar.
        tapRow(settings, R.string.pref_large_file_on_wifi);
        assertTrue(PreferenceHelper.isLargeFileOnWifiOnly(settings));
        assertEquals("Large files on Wi-Fi only is On", snackbar(settings));
        tapRow(settings, R.string.pref_vibration);
        assertTrue(PreferenceHelper.isVibrationEnabled(settings));
        assertEquals("Vibration is On", snackbar(settings));
    }

    @Test
    public void accessFilesIsOfferedWhenTheExportFolderHoldsFilesAndOpensIt() throws Exception {
        SettingsActivity settings = settings();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        // Without storage permission the access-files row is absent from the fragment.
        assertNull(fragment.findPreference(settings.getString(R.string.pref_access_files)));

        // Write access, which includes reading, is enough to list the folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String folder = AndroidUtils.getExportDirectory(app);
        // createNewFile returns true only when it made the file, so the export folder is known to
        // hold at least one file.
        assertTrue(new File(folder, "notes.txt").createNewFile());
        // A fresh screen is built so that the row is decided again with the permission granted and
        // the file present.
        settings = settings();
        tapRow(settings, R.string.pref_access_files);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The chooser wraps the viewing intent in EXTRA_INTENT, whose data is the folder path.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(folder, view.getDataString());
    }

    @Test
    public void passcodeRowWithoutHexlockOpensThePasscodeScreenThatLeadsToTheStore() {
        SettingsActivity settings = settings();
        // With no HEXLOCK package installed, the row opens PasscodeActivity and nothing is
        // broadcast to the package.
        tapRow(settings, R.string.pref_passcode_lock);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), started.getComponent().getClassName());
        assertNull(lastSentToHexlock());

        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, started).setup().get();
        assertEquals(passcode.getString(R.string.passcode_lock_any_app), ((TextView) passcode.findViewById(R.id.txtTitleOne)).getText().toString());
        // The button starts an intent whose data ends with the package id and finishes the
        // passcode screen.
        passcode.findViewById(R.id.get_hexlock_btn).performClick();
        assertTrue(storeLink(passcode).endsWith("id=" + HEXLOCK));
        assertTrue(passcode.isFinishing());
    }

    @Test
    public void passcodeRowWithHexlockTogglesTheLockAndTellsHexlock() {
        // versionCode 0 is below the remote minimum. The row shows a dialog whose OK view opens
        // the package's store link, and the lock stays off.
        installHexlock(0);
        SettingsActivity settings = settings();
        tapRow(settings, R.string.pref_passcode_lock);
        // Below the remote minimum version: the update is offered instead.
        dialogView(R.id.dialog_cancel_download_okTxtView).performClick();
        assertTrue(storeLink(settings).endsWith("id=" + HEXLOCK));
        assertFalse(PreferenceHelper.isPasscodeLockEnabled(settings));

        // With version 5 a fresh screen shows the switch off; tapping the row stores the lock on,
        // checks the switch and broadcasts enabled true to the package.
        installHexlock(5);
        settings = settings();
        Switch lock = settings.findViewById(R.id.switchPasscode);
        assertFalse(lock.isChecked());
        tapRow(settings, R.string.pref_passcode_lock);
        assertTrue(PreferenceHelper.isPasscodeLockEnabled(settings));
        assertTrue(lock.isChecked());
        assertEquals(Boolean.TRUE, lastSentToHexlock());

        // Hexlock toggles the lock from its side; the app follows and reports the new state.
        app.sendBroadcast(new Intent("com.ixravel.hexlock_lockDpb").setPackage(app.getPackageName()));
        // After the package's toggle broadcast the stored lock, the switch and the last broadcast
        // all read off.
        idle();
        assertFalse(PreferenceHelper.isPasscodeLockEnabled(settings));
        assertFalse(lock.isChecked());
        assertEquals(Boolean.FALSE, lastSentToHexlock());
    }

    @Test
    public void legacyPasscodeAtStartAsksForHexlockAndHexlockOpensSettings() {
        // A legacy passcode value stored under passcodeLockValue in dm_preferences is what
        // triggers the start-up dialog.
        app.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE).edit().putInt("passcodeLockValue", 1234).commit();
        StartApp.launch();
        // With no package installed, the start-up dialog offers the new passcode lock.
        assertEquals(app.getString(R.string.use_new_passcode_lock), ((TextView) dialogView(R.id.dialog_cancel_download_title)).getText().toString());

        installHexlock(0);
        // With version 0 installed, the start-up dialog offers an update instead.
        StartApp.launch();
        assertEquals(app.getString(R.string.update_hexlock), ((TextView) dialogView(R.id.dialog_cancel_download_title)).getText().toString());
        Dialog update = ShadowDialog.getLatestDialog();

        installHexlock(5);
        // An intent with extra_hexlock set makes MainActivity start SettingsActivity.
        Intent fromHexlock = new Intent(app, MainActivity.class).putExtra("extra_hexlock", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromHexlock).setup().get();
        idle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A supported Hexlock takes over the legacy passcode: no dialog.
        assertSame(update, ShadowDialog.getLatestDialog());
    }
}
