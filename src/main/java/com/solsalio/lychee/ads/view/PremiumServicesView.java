/*
 * View contract the presenter drives: start a purchase with a callback, and supply a Context.
 */
package com.solsalio.lychee.ads.view;

import android.content.Context;

import com.solsalio.lychee.ads.model.PurchaseCallback;

public interface PremiumServicesView {
    void startPurchase(String productId, PurchaseCallback callback);

    Context getContext();
}
