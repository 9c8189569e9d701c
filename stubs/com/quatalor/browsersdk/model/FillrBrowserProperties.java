// Stand-in for the Fillr browser autofill SDK, renamed to com.quatalor.browsersdk (a vendor SDK
// not served by any registry): a plain autofill stand-in that does nothing.
package com.quatalor.browsersdk.model;

public class FillrBrowserProperties {

    public FillrBrowserProperties(String appName, String browserName, int toolbarIconResId) {
    }
}
