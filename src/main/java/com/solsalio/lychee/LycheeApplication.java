/*
 * Application subclass that sets up app-wide libraries once when the process starts. It keeps a
 * static application Context for code that has none of its own, and it stores the premium flag in
 * the default shared preferences. onCreate must run before getAppContext, setPremium or isPremium
 * are used, because all three read the static context that onCreate sets. onTerminate ends the
 * Sugar context and unregisters the connectivity receiver. getSystemService first asks a lazily
 * built root Mortar scope for the named service and falls back to the platform lookup.
 */
package com.solsalio.lychee;

import io.fabric.sdk.android.Fabric;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appstarter.a_2;
import com.orm.SugarContext;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.settings.view.NetworkStateReceiver;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.lychee.util.RemoteConfigManager;

import im.ene.lab.toro.Toro;

public class LycheeApplication extends a_2 {

    /**
     * Set in onCreate and null until then, so a static caller reached before that gets null.
     */
    private static Context appContext;
    private mortar.MortarScope serviceCache;

    /**
     * Static, so onTerminate unregisters the same instance that onCreate registered.
     */
    private static NetworkStateReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.answers.Answers());

        SugarContext.init(this);

        appContext = this;

        // Download manager initialization, with the simultaneous downloads set in the settings
        DownloadManager.getInstance().initDownloader(getApplicationContext(), PreferenceHelper.getSimultaneousDownloads(this));

        Toro.init(this);
        Toro.setStrategy(Toro.Strategies.MOST_VISIBLE_TOP_DOWN_KEEP_LAST);

        // Network State Receiver
        networkReceiver = new NetworkStateReceiver();
        // Listens for connectivity changes from start-up on, and is paired with the unregister
        // call in onTerminate.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Firebase initialization
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        // Remote Config Values
        RemoteConfigManager.init(this);

        // An MMException thrown here is only logged, so application start-up continues without this step.
        try {
            MMSDK.initialize(this);
        } catch (MMException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed right after the base context is attached, before classes
        // from secondary dex files are loaded.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public Object getSystemService(String name) {
        // The root scope is built on the first service lookup and then reused for every later
        // lookup.
        if (serviceCache == null) {
            serviceCache = mortar.MortarScope.buildRootScope().build("app");
        }
        // Any name the scope does not hold goes to the normal platform lookup, so a request for a
        // platform service still returns the platform object.
        return serviceCache.hasService(name) ? serviceCache.<Object>getService(name) : super.getSystemService(name);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
        // Network State Receiver unregister
        unregisterReceiver(networkReceiver);
        Log.e("OnTerminate","application termination");
    }


    /**
     * commit writes synchronously, so an isPremium call right after this sees the new value.
     */
    public static void setPremium(boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean("is_premium", value);
        editor.commit();
    }

    public static boolean isPremium() {
        // A missing key reads as false, so a fresh install counts as not premium.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_premium", false);
    }

}
