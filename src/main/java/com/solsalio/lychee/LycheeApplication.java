package com.solsalio.lychee;

import a.a.a.a.c_2;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appstarter.a_2;
import com.d.b_2;
import com.millennialmedia.d_2;
import com.millennialmedia.g;
import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.settings.view.NetworkStateReceiver;
import com.solsalio.lychee.util.RemoteConfigManager;

import im.ene.lab.toro.e_2;

/**
 * Application class. It keeps a static context that is set in onCreate, so getAppContext,
 * isPremium and setPremium must not be called before onCreate has run.
 */
public class LycheeApplication extends a_2 {

    private static Context appContext;
    private b.a_2 serviceCache;

    private static NetworkStateReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        c_2.a(this, new com.b.a.a_2(), new com.b.a.a.a_2());

        b_2.a(this);

        // This is stored before the later setup steps run, so anything they trigger can already
        // read preferences through getAppContext.
        appContext = this;

        // Download manager initialization
        DownloadManager.getInstance().initDownloader(getApplicationContext(), 4);

        e_2.a(this);
        e_2.a(e_2.a_2.b);

        // Network State Receiver
        networkReceiver = new NetworkStateReceiver();
        // The receiver is kept in a static field so that onTerminate can unregister the same
        // instance that was registered here.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Firebase initialization
        com.google.firebase.a.a_2.a(this);

        // Remote Config Values
        RemoteConfigManager.init(this);

        // A d_2 thrown here is only logged, so application start-up continues without this step.
        try {
            g.a(this);
        } catch (d_2 e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.b.a_2.a(this);
    }

    @Override
    public Object getSystemService(String name) {
        // The cache is fetched on the first lookup and then reused for every later call.
        if (serviceCache == null) {
            serviceCache = b.a_2.a().a("app");
        }
        // Names the cache reports as present are served from the cache. All other names fall
        // through to the platform lookup.
        return serviceCache.a(name) ? serviceCache.b(name) : super.getSystemService(name);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        b_2.b();
        // Network State Receiver unregister
        unregisterReceiver(networkReceiver);
        Log.e("OnTerminate","application termination");
    }


    public static void setPremium(boolean value) {
        // commit writes synchronously, so an isPremium call right after this returns already sees
        // the new value.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean("is_premium", value);
        editor.commit();
    }

    public static boolean isPremium() {
        // When the flag was never written, the default is false, so a fresh install counts as a
        // free user.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_premium", false);
    }

}
