package com.ixravel.nativeads.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells the ad server which of the maker's apps are on the device, so that it does not offer them
 * again.
 */
public class InstallInfo {

    private static final String[] knownApps = {"com.ixravel.hexlock", "com.ixravel.thecleaner", "com.ixravel.rocketvpn"};

    /**
     * The installed ones among the maker's apps, as package names joined by commas (URL-safe);
     * empty when none is installed.
     */
    public static String getInstalled(Context context) {
        StringBuilder installed = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        for (String packageName : knownApps) {
            try {
                pm.getPackageInfo(packageName, 0);
                if (installed.length() > 0) {
                    installed.append(',');
                }
                installed.append(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed.toString();
    }
}
