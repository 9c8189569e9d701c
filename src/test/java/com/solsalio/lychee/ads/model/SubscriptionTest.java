/*
 * Robolectric tests of the VPN and Plus subscription checks, the licence and user-info parsers,
 * the user built from the device id, and the VPN-connected broadcast. buyThroughTheStore serves
 * one licence answer at /api/user/subscribe/, launches the app and starts a purchase with the
 * given handler. It then passes the store's paid answer straight to onProductPurchased; a
 * verifying dialog stays open until the licence request returns. deviceId gives each test an
 * ANDROID_ID before it runs, and tearDown stops the local server.
 */
package com.solsalio.lychee.ads.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appstarter.net.UrlUtils;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.StartApp;
import com.solsalio.lychee.ads.TestHosts;
import com.solsalio.lychee.ads.errors.AdsError;
import com.solsalio.lychee.ads.model.parsers.LicenseStatusParser;
import com.solsalio.lychee.ads.model.parsers.LicenseStatusParser.LicenseStatus;
import com.solsalio.lychee.ads.model.parsers.UserInfoParser;
import com.solsalio.lychee.browser.view.MainActivity;
import com.solsalio.lychee.util.Hasher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** VPN and Plus subscriptions are checked by the licence server, which here always refuses. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Serves as the purchased product and as part of the signed string checked in the request
     * body.
     */
    private static final String SKU = "rocketvpn_month_sub";

    @Before
    public void deviceId() {
        // A device always has one; Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void tearDown() {
        // Stops the server; a test that never served anything leaves it null, and stop handles
        // that.
        TestHosts.stop();
    }

    private static MainActivity buyThroughTheStore(PurchaseCallback handler, String licenceAnswer) throws Exception {
        // Only the subscribe path is served, so the licence POST is the first request recorded.
        TestHosts.serve(Collections.singletonMap("/api/user/subscribe/", licenceAnswer));
        MainActivity activity = StartApp.launch();
        // The handler is registered before the purchased callback arrives, so the callback reaches
        // it.
        activity.startPurchase(SKU, handler);
        // The store's answer to a paid subscription, as the billing library hands it on.
        activity.onProductPurchased(SKU, new TransactionDetails(new PurchaseInfo(
                "{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseToken\":\"tok\"}", "")));
        Dialog verifying = ShadowDialog.getLatestDialog();
        // The dialog is already open right after the callback, so the licence check runs in the
        // background; until then waits for the dialog to close.
        assertTrue(verifying.isShowing());
        TestHosts.until(() -> !verifying.isShowing());
        return activity;
    }

    @Test
    public void aVpnSubscriptionIsRefusedByTheLicenceServerAndTheAppStaysFree() throws Exception {
        RocketVPNUser user = UserManager.getInstance().getUser();
        // Error code -1 parses as a generic error, so the handler shows the purchase error toast
        // and grants nothing.
        MainActivity activity = buyThroughTheStore(new VpnPurchaseHandler(user.getUsername(), user.getPassword()), "{\"error\":{\"code\":-1}}");

        assertEquals("PURCHASE ERROR", ShadowToast.getTextOfLatestToast());
        assertFalse(LycheeApplication.isPremium());
        assertFalse(activity.isFinishing());
        String request = TestHosts.requests.get(0);
        assertTrue(request, request.startsWith("POST /api/user/subscribe/\n"));
        for (String field : new String[]{"product_id=" + SKU, "orderId=GPA.1", "purchase_token=tok", "type=subscriptions",
                "username=" + UrlUtils.encode(user.getUsername()), "password=" + user.getPassword(),
                "signature=" + Hasher.getInstance().sign(user.getUsername() + SKU + "tok")}) {
            // The form body is the part after the newline. Wrapping it in & on both ends makes
            // each field match whole, so "&type=subscriptions&" cannot match inside a longer key
            // or value. The signature covers the username, the SKU and the token joined with no
            // separators.
            assertTrue(field, ("&" + request.split("\n")[1] + "&").contains("&" + field + "&"));
        }
    }

    @Test
    public void anExpiredPlusSubscriptionClosesTheVerifyingDialogWithoutAGrant() throws Exception {
        // expired 1 parses as EXPIRED, which closes the dialog without the error toast, without
        // premium and with no second request.
        MainActivity activity = buyThroughTheStore(new PlusPurchaseHandler(SKU, "someone@users.example", "pw"), "{\"result\":{\"expired\":1}}");

        assertFalse("PURCHASE ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LycheeApplication.isPremium());
        assertFalse(activity.isFinishing());
        assertEquals(1, TestHosts.requests.size());
    }

    @Test
    public void theLicenceAnswersAreReadAsTheServerMeansThem() throws Exception {
        // expired 0 is VALID, 1 is EXPIRED and 2 is ERROR; error -6 means the licence belongs to
        // another user, while -1 and an empty object are ERROR.
        assertEquals(LicenseStatus.VALID, LicenseStatusParser.parse("{\"result\":{\"expired\":0}}"));
        assertEquals(LicenseStatus.EXPIRED, LicenseStatusParser.parse("{\"result\":{\"expired\":1}}"));
        assertEquals(LicenseStatus.ERROR, LicenseStatusParser.parse("{\"result\":{\"expired\":2}}"));
        assertEquals(LicenseStatus.ASSOCIATED_WITH_ANOTHER_USER, LicenseStatusParser.parse("{\"error\":{\"code\":-6}}"));
        assertEquals(LicenseStatus.ERROR, LicenseStatusParser.parse("{\"error\":{\"code\":-1}}"));
        assertEquals(LicenseStatus.ERROR, LicenseStatusParser.parse("{}"));
        try {
            // A body that is not JSON throws AdsError with code 300 instead of returning a status.
            LicenseStatusParser.parse("<html>");
            fail();
        } catch (AdsError e) {
            assertEquals(300, e.getErrorCode());
        }
    }

    @Test
    public void theUserInfoAnswerGivesTheUserOrTheServersError() throws Exception {
        // accountType "paid" makes the user premium, and a subscription end in the past leaves 0
        // days.
        String user = "{\"user\":{\"username\":\"u@users.example\",\"accountType\":\"paid\",\"subscriptionLength\":30,"
                + "\"subscriptionStart\":\"2020-01-01 00:00:00\",\"subscriptionEnd\":\"2020-02-01 00:00:00\","
                + "\"bandwidth\":{\"used\":1.5,\"total\":10,\"min\":0.5},\"connections\":[\"a\"],\"subscriptionType\":\"month\"}}";
        RocketVPNUser parsed = UserInfoParser.parse(user);
        assertEquals("u@users.example", parsed.getUsername());
        assertTrue(parsed.isPremium());
        assertEquals(30, parsed.getSubscriptionLength());
        assertEquals(10.0, parsed.getTotalBandwidth(), 0);
        assertEquals("month", parsed.getSubscriptionType());
        assertEquals(0, parsed.getSubscriptionDaysLeft());
        assertFalse(UserInfoParser.parse(user.replace("\"paid\"", "\"free\"")).isPremium());
        // A server error body throws its own code, -3 here, while a user object missing
        // connections throws the parse code 300.
        for (String[] answer : new String[][]{{"{\"error\":{\"code\":-3}}", "-3"}, {user.replace("\"connections\"", "\"x\""), "300"}}) {
            try {
                UserInfoParser.parse(answer[0]);
                fail(answer[0]);
            } catch (AdsError e) {
                assertEquals(Integer.parseInt(answer[1]), e.getErrorCode());
            }
        }
    }

    @Test
    public void theDeviceUserIsMadeFromTheDeviceIdAndTheInfoServerRefusesIt() throws Exception {
        TestHosts.serve(Collections.singletonMap("/api/user/info/", "{\"error\":{\"code\":-1}}"));
        Context app = RuntimeEnvironment.getApplication();
        String deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        RocketVPNUser user = UserManager.createSkippedUser();
        // The skipped user's name wraps the device id in a fixed prefix and domain, and its
        // password is the first eight characters of Hasher.md5 of the id.
        assertEquals("skipped_" + deviceId + "@users.example", user.getUsername());
        assertEquals(Hasher.md5(deviceId).substring(0, 8), user.getPassword());
        UserManager.saveUser(user);
        // saveUser stores the username in the Pref_LYCHEE preferences under "username".
        assertEquals(user.getUsername(), app.getSharedPreferences("Pref_LYCHEE", Context.MODE_PRIVATE).getString("username", null));

        try {
            // The info server answers error -1, so login throws AdsError carrying that code.
            UserManager.login(user.getUsername(), user.getPassword());
            fail();
        } catch (AdsError e) {
            assertEquals(-1, e.getErrorCode());
        }
        String request = TestHosts.requests.get(0);
        // sand changes from request to request; the regex pulls it out of the query so the
        // signature over the username plus sand can be worked out again.
        String sand = request.replaceAll(".*&sand=([0-9a-f]+)&.*", "$1");
        assertTrue(request, request.startsWith("GET /api/user/info/?username=" + UrlUtils.encode(user.getUsername())
                + "&password=" + user.getPassword() + "&sand="));
        assertTrue(request, request.endsWith("&signature=" + Hasher.getInstance().sign(user.getUsername() + sand)));
    }

    @Test
    public void theVpnAppsConnectedEventIsStored() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.solsalio.lychee.rvpnConnected").putExtra("rvpn_connected_extra", true));
        // The broadcast is delivered on the main looper, so idling runs the receiver, which stores
        // the extra under IS_RVPN_CONNECTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences(UserManager.RVPN_CONNECTED_PREF, Context.MODE_PRIVATE)
                .getBoolean(UserManager.IS_RVPN_CONNECTED, false));
    }
}
