/*
 * Contract for reacting to a finished billing purchase: onPurchase gets the billing processor and
 * a Listener that supplies a Context, signals the start of the upgrade and asks for a main-screen
 * relaunch.
 */
package com.solsalio.lychee.ads.model;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public abstract class PurchaseCallback {
    public interface Listener {
        void relaunchMain(boolean showDialog);
        void onBegin();
        Context getContext();
    }
    public abstract void onPurchase(String total, TransactionDetails purchase, BillingProcessor bp, Listener callback);
}
