/*
 * Robolectric tests that check ad placements against their remote-config flags and the premium
 * tier, and that native ads are read from a zone page served on a local server. Tests that need
 * network answers register paths with TestHosts.serve, switch flags with TestHosts.flag, and then
 * pump the main looper through TestHosts.until while background loads post back.
 * TestHosts.requests keeps every request in arrival order, and serve clears it, so assertions on
 * index 0 see the first request of the current test. tearDown stops the server and restores the
 * flags so neither leaks into the next test.
 */
package com.solsalio.lychee.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.nativeads.AdLoadListener;
import com.ixravel.nativeads.IxravelNativeAd;
import com.ixravel.nativeads.NativeAdLoader;
import com.ixravel.nativeads.exceptions.NoAdException;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.ads.view.PremiumServicesActivity;
import com.solsalio.lychee.ads.view.premium.PremiumServicesAdapter;
import com.solsalio.lychee.download.view.DownloadActivity;
import com.solsalio.privatedownloader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Ads follow their remote flags and isPremium; the own native ads come from the zone's page. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Path of every zone request: it is the key served in the answers and the start of the request
     * pattern checked later.
     */
    private static final String ZONE_PAGE = "/adserver/www/delivery/afr.php";

    @After
    public void tearDown() throws Exception {
        // Stopping clears the port property first, so hosts under .example no longer point at a
        // server that is gone.
        TestHosts.stop();
        // Puts back each flag the test changed, and removes a flag that had no default before.
        TestHosts.resetFlags();
    }

    @Test
    public void theOwnNativeAdFromTheZonePageFillsTheDownloadsSlotsAndTracksItsClick() throws Exception {
        Map<String, String> answers = new HashMap<>();
        // The page holds the ad as JSON in the native_ad div, the click tracker as the
        // click_tracking link, and the impression pixel as the img source. The test expects a GET
        // of /pixel once the ad is shown and a GET of /click once it is tapped.
        answers.put(ZONE_PAGE, "<html><body><div id=\"native_ad\">{\"name\":\"Hex Lock\",\"call_to_action\":\"Install\","
                + "\"uri\":\"https://apps.example/hexlock\"}</div><a id=\"click_tracking\" href=\"http://ads.example/click\">x</a>"
                + "<img src=\"http://ads.example/pixel\"></body></html>");
        // Empty answers still register the paths, so the server replies 200 with no body instead
        // of 404.
        answers.put("/pixel", "");
        answers.put("/click", "");
        TestHosts.serve(answers);
        // This is the only flag the test switches on, so the downloads slots are the placement
        // under test.
        TestHosts.flag("Openx_Downloads_isActive", "true");
        StartApp.hostServices();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        LinearLayout first = activity.findViewById(R.id.openx_native_ad_first);
        LinearLayout second = activity.findViewById(R.id.openx_native_ad_second);
        // Both slots fill asynchronously; until idles the main looper every 10 ms and fails with
        // "timed out" after 10 seconds.
        TestHosts.until(() -> first.getVisibility() == View.VISIBLE && second.getVisibility() == View.VISIBLE);

        assertEquals("Hex Lock", ((TextView) first.findViewById(R.id.openx_name_TextView)).getText().toString());
        assertEquals("Install", ((TextView) first.findViewById(R.id.openx_cta_TextView)).getText().toString());
        String zone = activity.getString(R.string.openx_native_downloads_1);
        // The first request must be the downloads zone page with a numeric cache-buster and an
        // installed list of lower-case dotted names joined by commas, which may be empty. For
        // example, "GET /adserver/www/delivery/afr.php?zoneid=<zone>&cb=123&installed=" matches.
        assertTrue(TestHosts.requests.toString(), TestHosts.requests.get(0).matches(
                "GET " + ZONE_PAGE + "\\?zoneid=" + zone + "&cb=\\d+&installed=[a-z.,]*"));
        // The impression pixel is fetched after display, not during the load, so the test waits
        // for it instead of asserting it at once.
        TestHosts.until(() -> TestHosts.requests.contains("GET /pixel"));

        first.performClick();
        // The tap starts an ACTION_VIEW intent on the ad's uri, and the shadow returns it without
        // launching anything.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.example/hexlock", open.getDataString());
        // The click tracker is hit in the background after the intent, so the test waits for it
        // too.
        TestHosts.until(() -> TestHosts.requests.contains("GET /click"));
    }

    @Test
    public void aZonePageWithoutAnAdFailsWithNoAd() throws Exception {
        // A page without the native_ad div must reach onAdFailed with NoAdException instead of
        // delivering an ad.
        assertTrue(loadZonePage("<html><body><p>house</p></body></html>") instanceof NoAdException);
    }

    /** Loads zone 7's page and returns the ad it delivers or the failure it reports. */
    private static Object loadZonePage(String page) throws Exception {
        TestHosts.serve(Collections.singletonMap(ZONE_PAGE, page));
        // A one-element array lets the anonymous listener store its result; until stops as soon as
        // either callback has set it.
        final Object[] result = new Object[1];
        NativeAdLoader loader = NativeAdLoader.create(RuntimeEnvironment.getApplication());
        // The server matches answers by path only and ignores the query, so the page is served
        // whatever zone id is sent.
        loader.setZoneId(7);
        loader.setListener(new AdLoadListener() {
            public void onAdLoaded(IxravelNativeAd ad) {
                result[0] = ad;
            }

            public void onAdFailed(Exception e) {
                result[0] = e;
            }
        });
        loader.loadAd();
        TestHosts.until(() -> result[0] != null);
        // Stopping here gives each call its own fresh server, and serve also clears the request
        // log.
        TestHosts.stop();
        return result[0];
    }

    @Test
    public void anAdWithoutItsClickTrackingFailsAndALoadedAdKeepsItsNameThroughAParcel() throws Exception {
        // This ad has no click_tracking link, so the first load must fail; only the fact that an
        // exception arrives is checked, not its type.
        String ad = "<div id=\"native_ad\">{\"name\":\"Hex Lock\",\"refresh_rate\":30}</div><img src=\"http://ads.example/pixel\">";
        assertTrue(loadZonePage("<html><body>" + ad + "</body></html>") instanceof Exception);

        // The same ad with the link loads as an ad, which is then written to a Parcel and read
        // back.
        IxravelNativeAd loaded = (IxravelNativeAd) loadZonePage("<html><body>" + ad
                + "<a id=\"click_tracking\" href=\"http://ads.example/click\">x</a></body></html>");
        Parcel parcel = Parcel.obtain();
        loaded.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start rather than from after the
        // written data.
        parcel.setDataPosition(0);
        assertEquals("Hex Lock", ((IxravelNativeAd) IxravelNativeAd.CREATOR.createFromParcel(parcel)).getName());
        parcel.recycle();
    }

    @Test
    public void aPremiumServiceRowShowsOnlyItsOwnSlotAndASlotWithoutAServiceButtonTakesTaps() {
        // Gives the device an ANDROID_ID before the activity is built, because Robolectric leaves
        // it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PremiumServicesActivity activity = Robolectric.buildActivity(PremiumServicesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_premium_services_recyclerView);
        PremiumServicesAdapter adapter = (PremiumServicesAdapter) list.getAdapter();
        // A slot with the call to action and the subtitle but no service button
        LinearLayout slot = new LinearLayout(activity);
        TextView cta = new TextView(activity);
        cta.setId(R.id.native_ad_premium_service_cta);
        TextView subtitle = new TextView(activity);
        subtitle.setId(R.id.native_ad_subtitle_002);
        slot.addView(cta);
        slot.addView(subtitle);
        HashMap<String, PremiumServicesActivity.AdSlot> slots = new HashMap<>();
        // Only "position1" gets a slot, so binding row 1 and then row 2 shows whether a row
        // displays just its own slot.
        slots.put("position1", activity.new AdSlot(slot, "", ""));
        adapter.setServices(slots);

        // One holder is created and bound twice, so the second bind shows whether the container is
        // emptied when the holder is reused.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 1);
        LinearLayout container = row.itemView.findViewById(R.id.native_ad_container_premium_service_lly);
        adapter.onBindViewHolder(row, 1);
        // Binding places the slot view itself into the row's container as its first child.
        assertEquals(slot, container.getChildAt(0));
        // Taps on the call to action and the subtitle must go through without a service button
        // view in the slot.
        cta.performClick();
        subtitle.performClick();

        // recycled onto a row with no slot, the holder no longer shows row 1's slot
        adapter.onBindViewHolder(row, 2);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void eachAdPlacementAsksForAnAdOnlyWhenItsFlagIsOnForTheUsersTier() throws Exception {
        // The zone page answers 200 with an empty body; only the number of requests it receives is
        // checked.
        TestHosts.serve(java.util.Collections.singletonMap(ZONE_PAGE, ""));
        // All five placement flags are on, so the premium tier alone decides whether each
        // placement acts.
        for (String flag : new String[]{"Launch_Int_isActive", "Launch_SplashScreen_isActive", "DownloadFile_Int_isActive",
                "Homepage_NativeAds_isActive", "Openx_Downloads_isActive"}) {
            TestHosts.flag(flag, "true");
        }
        TestHosts.flag("Launch_SplashScreen_Timer", "30");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Premium runs first so its untouched preferences and zero requests are checked before the
        // free run writes counters and makes one request. Preferences and the request log are not
        // reset between the two passes.
        for (boolean premium : new boolean[]{true, false}) {
            LycheeApplication.setPremium(premium);
            android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            LinearLayout splash = new LinearLayout(activity);
            splash.setVisibility(View.GONE);
            RecyclerView homepage = new RecyclerView(activity);

            // Reset so each pass starts as if no interstitial had closed yet.
            AdHelper.interstitialClosed = false;
            AdHelper.showLaunchInterstitial(activity, splash);
            AdHelper.showDownloadInterstitial(activity);
            AdHelper.loadHomepageNativeAds(activity, homepage);
            AdHelper.showOpenxBanner(activity, new LinearLayout(activity), "3");

            // For a free user the splash is shown, the launch counter goes from 0 to 1, the
            // download counter is written as 0 (the default -1 means never written), and the list
            // gets an adapter; for premium none of these change.
            assertEquals(premium ? View.GONE : View.VISIBLE, splash.getVisibility());
            assertEquals(premium ? 0 : 1, prefs.getInt("home_interstitials_first_time", 0));
            assertEquals(premium ? -1 : 0, prefs.getInt("downloads_interstitial_counter", -1));
            if (premium) assertNull(homepage.getAdapter()); else assertNotNull(homepage.getAdapter());
            // The free run's single request comes from a background load, so it is awaited before
            // the count is asserted.
            if (!premium) TestHosts.until(() -> TestHosts.requests.size() == 1);
            assertEquals(premium ? 0 : 1, TestHosts.requests.size());
            // The interstitial stand-in has no fill: the splash closes at once.
            shadowOf(Looper.getMainLooper()).idle();
            // After idling the splash is GONE in both tiers: it was never shown for premium and it
            // closes for free.
            assertEquals(View.GONE, splash.getVisibility());
        }
    }
}
