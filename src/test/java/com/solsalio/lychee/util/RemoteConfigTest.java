/*
 * Checks remote config and analytics through the Android log that Robolectric's ShadowLog
 * captures. The first test reads values that only the defaults can supply: a key with no value
 * gives an empty string or zero. It then runs the sync job directly and idles the main looper so
 * the fetch result gets logged. The second test launches the app and logs a purchase, then looks
 * for the matching lines under the FirebaseAnalytics and GoogleAnalytics tags.
 */
package com.solsalio.lychee.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.Pair;

import com.evernote.android.job.Job;
import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Remote config answers from its defaults and the sync job fetches; analytics reach their services. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Matches on a substring of each message, so the assertions only need a marker such as "Fetch
     * Succeeded" rather than the whole line.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void theDefaultsAnswerAndTheSyncJobFetches() {
        assertEquals(60, (int) RemoteConfigValues.getInt("Browser_Homepage_Timer"));
        assertFalse(RemoteConfigValues.getBoolean("Browser_Banner_isActive"));
        assertEquals("", RemoteConfigValues.getString("No_Such_Key"));
        assertEquals(0, (int) RemoteConfigValues.getInt("No_Such_Key"));

        RemoteConfigManager.SyncJobCreator creator = new RemoteConfigManager.SyncJobCreator();
        // The creator answers only to the SyncJob tag; any other tag gives null.
        assertNull(creator.create("another_job"));
        Job job = creator.create(RemoteConfigManager.SyncJob.TAG);
        // The job runs with null params; its fetch is only seen as done once the main looper is
        // idled on the next line.
        assertEquals(Job.Result.SUCCESS, ((RemoteConfigManager.SyncJob) job).onRunJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("RemoteConfig", "Fetch Succeeded"));
    }

    @Test
    public void theBrowsersStartAndEventsReachTheAnalyticsServices() {
        // Launching alone is expected to set the user-type property to free and to report the
        // browser view to both services.
        StartApp.launch();
        assertTrue(logged("FirebaseAnalytics", "user property " + AnalyticsEvents.userType + "=" + AnalyticsEvents.free));
        assertTrue(logged("FirebaseAnalytics", "event " + AnalyticsEvents.browserView));
        assertTrue(logged("GoogleAnalytics", "screen " + AnalyticsEvents.browserView));

        AnalyticsTracker.logEventWithParams(AnalyticsEvents.inAppPurchase, new Pair<>(AnalyticsEvents.currency, "EUR"),
                new Pair<>(AnalyticsEvents.type, "x"), new Pair<>(AnalyticsEvents.value, "2.99"));
        assertTrue(logged("FirebaseAnalytics", "event " + AnalyticsEvents.inAppPurchase));
        // The newest GoogleAnalytics line is the purchase hit: currency becomes the action and
        // type the label, and the value pair adds no "value=" to the hit.
        String hit = ShadowLog.getLogsForTag("GoogleAnalytics").get(ShadowLog.getLogsForTag("GoogleAnalytics").size() - 1).msg;
        assertTrue(hit, hit.contains("action=EUR") && hit.contains("label=x") && !hit.contains("value="));
    }
}
