/*
 * Toggles the stored passcode lock setting when one specific broadcast action arrives, then
 * broadcasts the new state.
 */
package com.solsalio.lychee.settings.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PreferenceHelper;

public class HexlockEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("com.ixravel.hexlock_lockDpb")) {
            // Writes the negation of the stored flag, and the broadcast then rereads it, so it
            // sends the value just written: true is stored as false and sent as false.
            PreferenceHelper.setPasscodeLockEnabled(context, !PreferenceHelper.isPasscodeLockEnabled(context));
            AndroidUtils.sendLockDpbBroadcast(context, PreferenceHelper.isPasscodeLockEnabled(context));
        }
    }

}
