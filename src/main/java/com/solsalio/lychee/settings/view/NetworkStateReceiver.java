package com.solsalio.lychee.settings.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;

/**
 * Registered for CONNECTIVITY_ACTION by the application. When a network comes back, the
 * unfinished downloads are started again with the chosen number of simultaneous downloads; the
 * Wi-Fi and large-file rules apply to each of them as for a new download.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered at registration reports the state at start-up, not a
        // network that came back.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (AndroidUtils.getNetworkType(context) != -1) {
            DownloadManager.getInstance().resumeAll(PreferenceHelper.getSimultaneousDownloads(context), context);
        }
    }
}
