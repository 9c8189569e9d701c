package com.solsalio.lychee.settings.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;

/**
 * Registered for CONNECTIVITY_ACTION by the application. When Wi-Fi comes back, or another network
 * while large files are not kept to Wi-Fi, the unfinished downloads are started again with the
 * chosen number of simultaneous downloads.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered at registration reports the state at start-up, not a
        // network that came back.
        if (isInitialStickyBroadcast()) {
            return;
        }
        // The large-file question needs a screen, so on other networks with the Wi-Fi-only rule
        // on, the downloads wait for Wi-Fi.
        int network = AndroidUtils.getNetworkType(context);
        if (network == ConnectivityManager.TYPE_WIFI || network != -1 && !PreferenceHelper.isLargeFileOnWifiOnly(context)) {
            DownloadManager.getInstance().resumeAll(PreferenceHelper.getSimultaneousDownloads(context), context);
        }
    }
}
