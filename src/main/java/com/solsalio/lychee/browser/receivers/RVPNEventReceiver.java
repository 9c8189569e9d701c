/*
 * Handles a single broadcast action: when the action is com.solsalio.lychee.rvpnConnected, the
 * rvpn_connected_extra flag is stored through UserManager.setRvpnConnected, defaulting to false if
 * the extra is absent.
 */
package com.solsalio.lychee.browser.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsalio.lychee.ads.model.UserManager;

/**
 * Listens for RVPN connection events and updates
 * UserManager accordingly.
 */
public class RVPNEventReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        if (aIntent.getAction().equals("com.solsalio.lychee.rvpnConnected"))
            UserManager.setRvpnConnected(aContext,aIntent.getBooleanExtra("rvpn_connected_extra", false));

    }
}
