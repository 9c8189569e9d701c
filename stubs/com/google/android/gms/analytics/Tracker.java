// Stand-in for Google Analytics for Android (play-services-analytics-impl, not served by any
// registry): a plain analytics stand-in; hits are logged, never recorded or sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    Tracker() {
    }

    public void set(String key, String value) {
    }

    public void setScreenName(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "hit " + params);
    }
}
