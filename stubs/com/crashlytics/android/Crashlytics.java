// Stand-in for Crashlytics 2.x (com.crashlytics.sdk.android:crashlytics, not served by any
// registry): a plain crash-reporting stand-in; reports go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
