// Stand-in for the crash-report facade com.reporting.errors.ErrorLogger (its library is unknown,
// so the name stays as the code writes it): a plain stand-in logging through android.util.Log.
package com.reporting.errors;

import android.util.Log;

public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, "error", throwable);
    }
}
