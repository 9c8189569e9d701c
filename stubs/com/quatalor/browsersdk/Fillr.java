// Stand-in for the Fillr browser autofill SDK, renamed to com.quatalor.browsersdk (a vendor SDK
// not served by any registry): a plain autofill stand-in that does nothing.
package com.quatalor.browsersdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quatalor.browsersdk.model.FillrBrowserProperties;

public final class Fillr {

    public enum BROWSER_TYPE {
        WEB_KIT
    }

    private static Fillr instance;

    private Fillr() {
    }

    public static synchronized Fillr getInstance() {
        if (instance == null) {
            instance = new Fillr();
        }
        return instance;
    }

    public void initialise(String devKey, Activity activity, BROWSER_TYPE browserType,
            FillrBrowserProperties properties) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void processForm(Intent data) {
    }

    public void onResume() {
    }

    public void trackWebView(WebView webView) {
    }
}
