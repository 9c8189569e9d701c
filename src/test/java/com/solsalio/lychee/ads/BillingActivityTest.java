/*
 * Robolectric tests that buy buttons, the remove-ads menu row and the start-up restore go through
 * BillingActivity and grant premium only for the SKU each screen owns. Tests feed the store's
 * answer by calling onProductPurchased directly. Without storeOwns no billing service can be
 * bound, and the unavailable toast in the first test shows this. waitForBilling pumps the main
 * looper until the private billingReady field turns true, so buttons are only pressed after
 * billing setup has finished. Changed flags are restored in tearDown.
 */
package com.solsalio.lychee.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.vending.billing.IInAppBillingService;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.download.view.DownloadActivity;
import com.solsalio.lychee.gallery.view.GalleryActivity;
import com.solsalio.lychee.settings.view.SettingsActivity;
import com.solsalio.privatedownloader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Buy buttons reach BillingActivity.startPurchase; the store here answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @After
    public void tearDown() throws Exception {
        // Only the remote-config flags are restored here; this class never calls TestHosts.stop.
        TestHosts.resetFlags();
    }

    private static String str(int id) {
        // Resolves strings through the application, so it works before any activity exists.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitForBilling(BillingActivity activity) throws Exception {
        // billingReady is private, so it is read by reflection; setAccessible must come before
        // getBoolean, or the read throws IllegalAccessException.
        java.lang.reflect.Field ready = BillingActivity.class.getDeclaredField("billingReady");
        ready.setAccessible(true);
        // The lambda reads the field again on every pass of the looper, until it is true or the
        // 10-second limit runs out.
        TestHosts.until(() -> ready.getBoolean(activity));
    }

    @Test
    public void theBuyBarStaysUnpaidWithoutAStoreAndAPurchaseRemovesAdsAndBuyButtons() throws Exception {
        TestHosts.flag("Browser_IAP_isActive", "true");
        // With both flags on, the buy bar shows and the banner holds one child view.
        TestHosts.flag("Browser_Banner_isActive", "true");
        MainActivity activity = StartApp.launch();
        waitForBilling(activity);
        // Billing still becomes ready when no store can be bound, but it shows the unavailable
        // toast.
        assertEquals(str(R.string.in_app_billing_service_is_unavailable), ShadowToast.getTextOfLatestToast());
        View buyBar = activity.findViewById(R.id.activity_buy_premium_lly);
        ViewGroup banner = activity.findViewById(R.id.bannerView);
        assertEquals(View.VISIBLE, buyBar.getVisibility());
        assertEquals(1, banner.getChildCount());

        buyBar.findViewById(R.id.buy_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap is logged as an analytics event whose message starts with the button-click event
        // name and names the browser as its source.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("event " + AnalyticsEvents.inAppPurchaseButtonClicks) && l.msg.contains(AnalyticsEvents.browser)));
        // With no store bound, the tap grants nothing and the activity keeps running.
        assertFalse(LycheeApplication.isPremium());
        assertFalse(activity.isFinishing());

        // The store's answer to a paid purchase, as the billing library hands it on.
        activity.onProductPurchased(str(R.string.billing_sku_premium), null);
        // A purchase of the main SKU sets premium, finishes this activity and starts MainActivity
        // again, so the screen is rebuilt without ads.
        assertTrue(LycheeApplication.isPremium());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity relaunched = StartApp.launch();
        // The relaunched activity reads premium as it is created, so the buy bar, the banner and
        // the remove-ads menu row are all hidden.
        assertEquals(View.GONE, relaunched.findViewById(R.id.activity_buy_premium_lly).getVisibility());
        assertEquals(View.GONE, relaunched.findViewById(R.id.bannerView).getVisibility());
        relaunched.findViewById(R.id.activity_main_settings_imgView).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.menu_popup_window_remove_ads_option).getVisibility());
    }

    @Test
    public void theRemoveAdsRowGrantsPremiumOnlyForItsOwnSku() throws Exception {
        MainActivity activity = StartApp.launch();
        waitForBilling(activity);
        activity.findViewById(R.id.activity_main_settings_imgView).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.menu_popup_window_remove_ads_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the remove-ads row dismisses the popup menu.
        assertFalse(menu.isShowing());

        // The popup SKU does not grant premium through this activity; only billing_sku_premium
        // does.
        activity.onProductPurchased(str(R.string.billing_sku_premium_popup), null);
        assertFalse(LycheeApplication.isPremium());
        activity.onProductPurchased(str(R.string.billing_sku_premium), null);
        assertTrue(LycheeApplication.isPremium());
    }

    @Test
    public void theBuyBarsOfDownloadsGalleryAndSettingsBuyTheirOwnSku() throws Exception {
        StartApp.hostServices();
        // Each row holds a screen class, the flag that shows its buy bar, and the SKU that
        // screen's buy button grants.
        Object[][] screens = {
                {DownloadActivity.class, "Downloads_IAP_isActive", R.string.billing_sku_premium_downloads},
                {GalleryActivity.class, "Files_IAP_isActive", R.string.billing_sku_premium_files},
                {SettingsActivity.class, "Settings_IAP_isActive", R.string.billing_sku_premium_settings}};
        for (Object[] screen : screens) {
            TestHosts.flag((String) screen[1], "true");
            // The cast is unchecked because the array holds plain Class objects; it assumes each
            // listed screen is a BillingActivity.
            @SuppressWarnings("unchecked")
            BillingActivity activity = Robolectric.buildActivity((Class<? extends BillingActivity>) screen[0]).setup().get();
            waitForBilling(activity);
            View buyBar = activity.findViewById(R.id.activity_buy_premium_lly);
            // The class name serves as the assertion message, so a failure names the screen.
            assertEquals(screen[0].toString(), View.VISIBLE, buyBar.getVisibility());
            buyBar.findViewById(R.id.buy_btn).performClick();
            // The browser's main SKU must not grant premium on these screens; only the screen's
            // own SKU does.
            activity.onProductPurchased(str(R.string.billing_sku_premium), null);
            assertFalse(LycheeApplication.isPremium());
            activity.onProductPurchased(str((Integer) screen[2]), null);
            assertTrue(screen[0].toString(), LycheeApplication.isPremium());
            // Resets premium so the next screen starts free; flags from earlier rows stay on until
            // tearDown.
            LycheeApplication.setPremium(false);
        }
    }

    /** Test-only store that owns the given in-app products. */
    private static void storeOwns(String... skus) {
        // Each owned SKU becomes one purchase JSON with a fixed order id and token, paired with an
        // empty signature so both lists keep the same length.
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        for (String sku : skus) {
            data.add("{\"productId\":\"" + sku + "\",\"orderId\":\"o\",\"purchaseToken\":\"t\"}");
            signatures.add("");
        }
        // Only getPurchases returns data, and only for the "inapp" type; any other type gets empty
        // lists, and the other calls answer 0 or null.
        IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String p, String t) { return 0; }
            public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
            public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return null; }
            public Bundle getPurchases(int v, String p, String type, String token) {
                Bundle owned = new Bundle();
                // A response code of 0 is the billing service's success code, so the owned list is
                // accepted.
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", "inapp".equals(type) ? data : new ArrayList<String>());
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", "inapp".equals(type) ? signatures : new ArrayList<String>());
                return owned;
            }
            public int consumePurchase(int v, String p, String t) { return 0; }
            public int stub(int v, String p, String t) { return 0; }
            public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return null; }
            public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle b) { return null; }
            public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) { return null; }
            public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
        };
        // The billing client binds with this action and package; registering a component and this
        // binder for that exact intent makes the bind return this store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    @Test
    public void ownedPurchasesAreRestoredAtStart() throws Exception {
        // A foreign SKU is mixed in to show that it is skipped while the downloads SKU alone
        // restores premium.
        storeOwns("another_app_sku", str(R.string.billing_sku_premium_downloads));
        Activity activity = StartApp.launch();
        waitForBilling((BillingActivity) activity);
        assertTrue(LycheeApplication.isPremium());
        // Restoring premium restarts MainActivity, as a purchase does.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestoreWithoutAnOwnedPremiumSkuMakesTheAppFree() throws Exception {
        // Premium starts on, so the test shows that the restore turns it off when no owned SKU
        // belongs to the app.
        LycheeApplication.setPremium(true);
        storeOwns("another_app_sku");
        Activity activity = StartApp.launch();
        waitForBilling((BillingActivity) activity);
        assertFalse(LycheeApplication.isPremium());
        assertTrue(activity.isFinishing());
    }
}
