/*
 * Runs the VPN purchase flow and also marks the whole application premium just before the
 * inherited grantPremium saves the user.
 */
package com.solsalio.lychee.ads.model;

import com.solsalio.lychee.LycheeApplication;

import java.text.NumberFormat;
import java.util.Locale;

public class PlusPurchaseHandler extends VpnPurchaseHandler {

    private String sku;

    public PlusPurchaseHandler(String sku, String username, String password) {
        super(username, password);
        this.sku = sku;
    }

    @Override
    protected void grantPremium(RocketVPNUser user, Listener callback) {
        if (sku.equalsIgnoreCase(sku)) {
            String currency = NumberFormat.getCurrencyInstance(Locale.getDefault()).getCurrency().getCurrencyCode();
            LycheeApplication.setPremium(true);
        }

        // The application flag is set even when user is null, and in that case the base method
        // saves nothing and does not relaunch.
        super.grantPremium(user, callback);
    }
}
