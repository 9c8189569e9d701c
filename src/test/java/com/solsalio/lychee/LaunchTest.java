/*
 * Launches the app through StartApp.launch, which hosts the bound services and runs the main
 * looper, then checks the state the first screen is left in. The first test covers a fresh start;
 * the second stores a passcode before launch and expects a dialog to be showing.
 */
package com.solsalio.lychee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.solsalio.lychee.browser.presenter.BrowserPresenter;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.util.RemoteConfigManager;
import com.solsalio.privatedownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheBrowserWithItsHomeSearchBoxAndAsksForPermissions() {
        MainActivity activity = StartApp.launch();

        assertTrue(RuntimeEnvironment.getApplication() instanceof LycheeApplication);
        // The presenter is fetched as the activity's system service "main" and must be the very
        // object held by the Mortar scope "main" under the application context.
        BrowserPresenter presenter = (BrowserPresenter) activity.getSystemService("main");
        assertSame(presenter, mortar.MortarScope.findChild(activity.getApplicationContext(), "main").getService("main"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_websearch_container_lly).getVisibility());
        // The tab counter must read "1" right after start.
        assertEquals("1", ((TextView) activity.findViewById(R.id.activity_main_tabs_textview)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_layout_menu_buttons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.migration_progress_lly).getVisibility());
        // This only checks that both permissions are among those last requested, so the same
        // request may ask for others too.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        // Launch must have scheduled at least one job under the sync job's tag.
        assertFalse(JobManager.instance().getAllJobRequestsForTag(RemoteConfigManager.SyncJob.TAG).isEmpty());
        // No dialog is expected on a fresh start, in contrast with the passcode case below.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLegacyPasscodeAsksForTheCompanionLockApp() {
        // The preference is committed before launch, so it is already stored when the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("dm_preferences", Context.MODE_PRIVATE)
                .edit().putInt("passcodeLockValue", 1234).commit();

        StartApp.launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
