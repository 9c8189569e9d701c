/*
 * Handles a completed one-off purchase. When the purchased id matches the sku given to the
 * constructor, it marks the whole application premium, logs an in-app purchase event and asks the
 * listener to relaunch the main screen without a dialog.
 */
package com.solsalio.lychee.ads.model;

import android.support.v4.util.Pair;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;

import java.text.NumberFormat;
import java.util.Locale;

public class DpbPurchaseHandler extends PurchaseCallback {

    private String productId = "ProductPurchaseDPBPremium";
    private String skuId;

    public DpbPurchaseHandler(String skuId) {
        this.skuId = skuId;
    }

    @Override
    public void onPurchase(String total, TransactionDetails purchase, BillingProcessor bp, Listener callback) {
        // The match ignores case, and any other id does nothing, not even the relaunch.
        if (total.equalsIgnoreCase(skuId)) {
            // The currency code comes from the device locale, for example USD under en_US, not
            // from the transaction; the logged value is a fixed string.
            String currency = NumberFormat.getCurrencyInstance(Locale.getDefault()).getCurrency().getCurrencyCode();
            LycheeApplication.setPremium(true);
            AnalyticsTracker.logEventWithParams(AnalyticsEvents.inAppPurchase,
                    new Pair<String, String>(AnalyticsEvents.currency,
                            currency), new Pair<String, String>(AnalyticsEvents.value, "2.99"));
            callback.relaunchMain(false);
        }
    }
}
