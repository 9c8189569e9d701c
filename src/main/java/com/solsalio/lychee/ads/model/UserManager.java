/*
 * Keeps the current account in memory and in the "Pref_LYCHEE" shared preferences. getUser loads
 * the account once and then serves the cached copy. If no stored username and password exist, it
 * creates an account from the device id and saves it, so later loads find it. login fetches and
 * parses account data and stores only its bandwidth figures, leaving the account itself to
 * saveUser, which also refreshes the cache.
 */
package com.solsalio.lychee.ads.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.appstarter.prefs.PrefsHelper;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.ads.errors.AdsError;
import com.solsalio.lychee.ads.model.parsers.UserInfoParser;
import com.solsalio.lychee.ads.model.requests.UserInfoRequest;
import com.solsalio.lychee.util.Hasher;

import java.util.ArrayList;
import java.util.Arrays;

public class UserManager {
    private static UserManager instance;
    public static String LAST_CHECKED_LOGIN_DATE_PREF = "last_checked_login_date_pref";
    public static String LAST_CHECKED_LOGIN_DATE = "last_checked_login_date";
    public static String RVPN_CONNECTED_PREF = "rvpn_connected_pref";
    public static String IS_RVPN_CONNECTED = "is_rvpn_connected";
    private static final ArrayList<String> STREAMING_PACKAGES = new ArrayList<>(Arrays.asList(
        "com.netflix.mediaclient",
        "com.pandora.android",
        "com.app.downloadmanager",
        "com.facebook.orca",
        "com.android.chrome",
        "com.whatsapp",
        "com.google.android.youtube",
        "com.spotify.music",
        "com.UCMobile.intl",
        "jp.naver.line.android",
        "com.ad60.songza",
        "com.hulu.plus",
        "com.google.android.gm",
        "com.snapchat.android",
        "com.soundcloud.android",
        "com.facebook.katana",
        "com.viber.voip",
        "com.instagram.android",
        "com.skype.raider",
        "com.twitter.android",
        "com.utorrent.client",
        "deezer.android.app",
        "com.bittorrent.client",
        "com.google.android.music",
        "com.vevo",
        "com.tumblr",
        "com.vimeo.android.videoapp",
        "flipboard.app",
        "com.dailymotion.dailymotion",
        "com.nytimes.android",
        "com.google.android.videos",
        "tv.periscope.android",
        "com.gotv.crackle.handset",
        "com.google.android.apps.genie.geniewidget",
        "com.shazam.android",
        "com.musixmatch.android.lyrify",
        "com.roku.remote",
        "net.flixster.android",
        "com.google.android.apps.plus"
    ));
    /**
     * Null until getUser or saveUser runs. After that, getUser returns this object without
     * rereading preferences, so writes made straight to preferences elsewhere are not seen.
     */
    private RocketVPNUser cachedUser;

    private UserManager() {

    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Returns the parsed user without saving it or touching the cache, and an AdsError from the
     * request or parser propagates before anything is written. Bandwidth is narrowed to float, so
     * double values beyond float precision lose digits.
     */
    public static RocketVPNUser login(String email, String password) throws AdsError {
        String response = UserInfoRequest.fetchUserInfo(email, password);

        RocketVPNUser user = UserInfoParser.parse(response);

        saveTotalBandwidth((float) user.getTotalBandwidth());

        saveUsedBandwidth((float) user.getUsedBandwidth());

        saveMinBandwidth((float) user.getMinBandwidth());

        return user;
    }

    public RocketVPNUser getUser() {
        if (cachedUser == null) {
            cachedUser = loadUser();
        }

        return cachedUser;
    }

    /**
     * Bandwidth and payment method are not written here. commit writes synchronously and its
     * result is ignored, and the cache is replaced only after the write.
     */
    public static void saveUser(RocketVPNUser user) {
        SharedPreferences.Editor editor = PrefsHelper.getPreferences("Pref_LYCHEE").edit();
        editor.putString("username", user.getUsername());
        editor.putString("password", user.getPassword());
        editor.putBoolean("premium", user.isPremium());
        editor.putString("subscription_type", user.getSubscriptionType());
        editor.putBoolean("connected", user.isConnected());
        editor.putBoolean("loggedIn", user.isLoggedIn());
        editor.putString("plan_id", user.getPlanId());
        editor.putInt("subscription_length", user.getSubscriptionLength());
        editor.putInt("subscription_days_left", user.getSubscriptionDaysLeft());
        editor.commit();
        getInstance().cachedUser = user;
    }

    public static RocketVPNUser createSkippedUser() {
        RocketVPNUser user = new RocketVPNUser();
        final String deviceId = Settings.Secure.getString(LycheeApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("UserManager", "ANDROID DEVICE ID: " + deviceId);
        // The username depends only on the device id, so the same device always rebuilds the same
        // skipped username.
        user.setUsername("skipped_" + deviceId + "@users.example");
        // The password is derived from the device id
        user.setPassword(Hasher.md5(deviceId).substring(0, 8));
        Log.v("UserManager", String.format("generateSkippedUser() - [User: %s]", user.getUsername()));
        return user;
    }

    private static RocketVPNUser loadUser() {
        RocketVPNUser user = new RocketVPNUser();
        SharedPreferences preferences = PrefsHelper.getPreferences("Pref_LYCHEE");
        String username = preferences.getString("username", null);
        String password = preferences.getString("password", null);
        // Both credentials must be present; a stored username without a password counts as no
        // account and is overwritten by a new skipped user.
        if (username != null && password != null) {
            user.setUsername(username);
            user.setPassword(password);
            // Missing keys fall back to empty strings, false and 0. Bandwidth and payment method
            // are not restored into the object.
            user.setSubscriptionType(preferences.getString("subscription_type", ""));
            user.setPremium(preferences.getBoolean("premium", false));
            user.setConnected(preferences.getBoolean("connected", false));
            user.setLoggedIn(preferences.getBoolean("loggedIn", false));
            user.setPlanId(preferences.getString("plan_id", ""));
            user.setSubscriptionLength(preferences.getInt("subscription_length", 0));
            user.setSubscriptionDaysLeft(preferences.getInt("subscription_days_left", 0));
        } else {
            user = createSkippedUser();
            // Saving here also sets cachedUser, and getUser then assigns the same object again.
            saveUser(user);
        }
        Log.d("UserManager", "RocketVPN username currently in use: " + user.getUsername());
        return user;
    }

    /**
     * Bandwidth figures sit under their own float keys. Only login writes total and minimum, while
     * used bandwidth can also be saved from outside.
     */
    private static void saveTotalBandwidth(float total_bandwidth) {
        SharedPreferences.Editor editor = PrefsHelper.getPreferences("Pref_LYCHEE").edit();
        editor.putFloat("total_bandwidth", total_bandwidth);
        editor.commit();
    }

    public static void saveUsedBandwidth(float used_bandwidth) {
        SharedPreferences.Editor editor = PrefsHelper.getPreferences("Pref_LYCHEE").edit();
        editor.putFloat("used_bandwidth", used_bandwidth);
        editor.commit();
    }

    private static void saveMinBandwidth(float min_bandwidth) {
        SharedPreferences.Editor editor = PrefsHelper.getPreferences("Pref_LYCHEE").edit();
        editor.putFloat("min_bandwidth", min_bandwidth);
        editor.commit();
    }

    /**
     * Stores the token as given, so an empty string is written as a value, not removed.
     */
    public static void saveUserToken(String user_token) {
        SharedPreferences.Editor editor = PrefsHelper.getPreferences("Pref_LYCHEE").edit();
        editor.putString("user_token", user_token);
        editor.commit();
    }

    /**
     * Writes to its own preferences file, named by RVPN_CONNECTED_PREF, separate from the user's
     * connected flag in Pref_LYCHEE.
     */
    public static void setRvpnConnected(Context context, boolean isConnected) {
        PrefsHelper.getPreferences(RVPN_CONNECTED_PREF)
                .edit()
                .putBoolean(IS_RVPN_CONNECTED, isConnected)
                .commit();
    }
}
