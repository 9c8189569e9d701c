/*
 * Gives static, typed access to the app's settings in SharedPreferences. Most keys come from
 * string resources and live in the default preferences file. The popup flags and the ads timer use
 * literal keys, and the passcode lock value lives in a separate file named dm_preferences. Each
 * getter supplies its own default for an absent key, and each setter writes one value with a
 * synchronous commit.
 */
package com.solsalio.lychee.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solsalio.privatedownloader.R;

public class PreferenceHelper {

    /**
     * Gives the same result as getNamedPreferences, with the parameters in the other order;
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public static SharedPreferences getSharedPreferences(String preferencePackage,Context context) {
        return context.getSharedPreferences(preferencePackage, Context.MODE_PRIVATE);
    }

    /**
     * Returns the file that PreferenceManager uses by default for the package.
     */
    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getNamedPreferences(Context context, String packageName) {
        return context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    /*
        preferences
     */

    public static boolean isDesktopSiteRequested(Context context) {
        // Each SharedPreferences getter throws ClassCastException if its key holds a different
        // type, so every key must always be written with the type its getter reads.
        return getDefaultPreferences(context).getBoolean(context.getResources().getString(R.string.pref_request_desktop_site), false);
    }

    public static boolean isPasscodeLockEnabled(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getResources().getString(R.string.pref_passcode_lock), false);
    }

    public static String getSearchEngine(Context context) {
        // An empty string means no engine has been stored.
        return getDefaultPreferences(context).getString(context.getResources().getString(R.string.pref_search_engine), "");
    }

    public static boolean isLargeFileOnWifiOnly(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getResources().getString(R.string.pref_large_file_on_wifi), false);
    }

    public static boolean isVibrationEnabled(Context context) {
        return getDefaultPreferences(context).getBoolean(context.getResources().getString(R.string.pref_vibration), false);
    }

    public static int getPasscodeLockValue(Context context) {
        // Read from dm_preferences rather than the default file, so it is independent of the
        // boolean from isPasscodeLockEnabled; it is 0 when never set.
        return getNamedPreferences(context, "dm_preferences").getInt("passcodeLockValue",0);
    }

    public static boolean shouldShowRating(Context context) {
        // Defaults to true, unlike the other flags, so it reads true until setRatingEnabled stores
        // false.
        return getDefaultPreferences(context).getBoolean(context.getResources().getString(R.string.pref_rating), true);
    }

    public static long getRatingTimer(Context context) {
        // 0 when nothing has been stored.
        return getDefaultPreferences(context).getLong(context.getResources().getString(R.string.pref_rating_timer), 0);
    }

    public static int getSimultaneousDownloads(Context context) {
        // 4 when nothing has been stored; the value must be saved as an int, as
        // setSimultaneousDownloads does.
        return getDefaultPreferences(context).getInt(context.getResources().getString(R.string.pref_simultaneous_downloads), 4);
    }

    public static void setPasscodeLockEnabled(Context context, boolean passcodeLockActivated) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putBoolean(context.getString(R.string.pref_passcode_lock), passcodeLockActivated);
        // commit writes to disk before returning and blocks the calling thread; its boolean
        // success result is not checked here.
        preferencesEditor.commit();
    }

    public static void setLargeFileOnWifiOnly(Context context, boolean largeFileOnWifiOnly) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putBoolean(context.getString(R.string.pref_large_file_on_wifi), largeFileOnWifiOnly);
        preferencesEditor.commit();
    }

    public static void setRatingEnabled(Context context, boolean ratingActivated) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putBoolean(context.getString(R.string.pref_rating), ratingActivated);
        preferencesEditor.commit();
    }

    public static void setRatingTimer(Context context, long ratingTimer) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putLong(context.getString(R.string.pref_rating_timer), ratingTimer);
        preferencesEditor.commit();
    }

    public static void setSimultaneousDownloads(Context context, int simultaneousDownloads) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putInt(context.getString(R.string.pref_simultaneous_downloads), simultaneousDownloads);
        preferencesEditor.commit();
    }

    public static void setDesktopSiteRequested(Context context, boolean desktopSiteRequested) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putBoolean(context.getResources().getString(R.string.pref_request_desktop_site), desktopSiteRequested);
        preferencesEditor.commit();
    }

    public static void setBatteryPopUpCancelled(Context context, boolean batteryPopUpCancelled) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        // Literal keys like this one are not tied to string resources, so their spelling must
        // match the paired getter exactly.
        preferencesEditor.putBoolean("BatteryPopUpCancelled", batteryPopUpCancelled);
        preferencesEditor.commit();
    }

    public static boolean isBatteryPopUpCancelled(Context context) {
        return getDefaultPreferences(context).getBoolean("BatteryPopUpCancelled", false);
    }

    public static void setCleanerPopUpCancelled(Context context, boolean cleanerPopUpCancelled) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putBoolean("CleanerPopUpCancelled", cleanerPopUpCancelled);
        preferencesEditor.commit();
    }

    public static boolean isCleanerPopUpCancelled(Context context) {
        return getDefaultPreferences(context).getBoolean("CleanerPopUpCancelled", false);
    }

    public static void setBatteryPopUpOpen(Context context, boolean batteryPopUpOpen) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putBoolean("BatteryPopUpOpen", batteryPopUpOpen);
        preferencesEditor.commit();
    }

    public static boolean isBatteryPopUpOpen(Context context) {
        return getDefaultPreferences(context).getBoolean("BatteryPopUpOpen", false);
    }

    public static void setCleanerPopUpOpen(Context context, boolean cleanerPopUpOpen) {
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putBoolean("CleanerPopUpOpen", cleanerPopUpOpen);
        preferencesEditor.commit();
    }

    public static boolean isCleanerPopUpOpen(Context context) {
        return getDefaultPreferences(context).getBoolean("CleanerPopUpOpen", false);
    }


    public static void setHomepageAdsTimer(Context context,long timer){
        SharedPreferences.Editor preferencesEditor = getDefaultPreferences(context).edit();
        preferencesEditor.putLong("homepage_ads_timer", timer);
        preferencesEditor.commit();
    }

    public static long getHomepageAdsTimer(Context context){
        // -1 is returned when nothing is stored, which keeps it distinct from a stored 0.
        return getDefaultPreferences(context).getLong("homepage_ads_timer",-1);
    }
}
