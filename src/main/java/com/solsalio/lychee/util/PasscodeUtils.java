/*
 * Checks whether the companion lock app is installed by package name, compares its version code
 * with a remotely configured minimum, and opens the passcode settings screen.
 */
package com.solsalio.lychee.util;

import android.content.Context;
import android.content.Intent;

import com.solsalio.lychee.settings.view.PasscodeActivity;

public class PasscodeUtils {

    public static boolean isHexlockVersionSupported(Context context) {
        int minVersionSupported = RemoteConfigValues.getInt("Dpb_Passcode_Lock_Version");
        int versionCode = AndroidUtils.getAppVersionCode(context, "com.ixravel.hexlock");
        // If remote config fails to load, the minimum is 0, so any non-negative version code
        // passes.
        return versionCode >= minVersionSupported;
    }

    public static boolean isHexlockInstalled(Context context) {
        return AndroidUtils.isAppInstalled(context, "com.ixravel.hexlock");
    }

    public static void openPasscodeSettings(Context context) {
        Intent intent = new Intent(context, PasscodeActivity.class);
        context.startActivity(intent);
    }
}
