/*
 * Activity base that adds in-app billing on top of the banner activity. It creates a
 * BillingProcessor in onCreate, records when that processor has finished initializing, and starts
 * purchases only after that. A completed purchase goes to the PurchaseCallback given to
 * startPurchase. Restoring purchase history reconciles the stored premium flag with owned products
 * and restarts the main screen when the flag changes. The processor gets activity results first
 * and is released in onDestroy.
 */
package com.solsalio.lychee.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.ads.model.PurchaseCallback;
import com.solsalio.privatedownloader.R;

import java.util.TreeSet;

/**
 * Adds in-app billing on top of the banner. A purchase can only start after the initialization
 * callback onBillingInitialized() has set billingReady.
 */
public class BillingActivity extends BannerActivity
                          implements BillingProcessor.IBillingHandler, PurchaseCallback.Listener {

    /**
     * Kept from startPurchase and passed to the processor only when billing is ready.
     */
    private String pendingSku;
    protected BillingProcessor billingProcessor;
    /**
     * Replaced on every startPurchase call, so only the most recent callback receives
     * onProductPurchased.
     */
    protected PurchaseCallback purchaseHandler;
    private boolean billingReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check in-app billing availability
        if( !BillingProcessor.isIabServiceAvailable(this) ) {
            // An unavailable service is only reported; the processor is still created below.
            showMessage( getResources().getString(R.string.in_app_billing_service_is_unavailable));
        }

        // Initialize Billing
        String hash = getResources().getString(R.string.key_abc) + getResources().getString(R.string.key_cde) +
                getResources().getString(R.string.key_fgh) + getResources().getString(R.string.key_ijk);

        // The key is built by joining four string resources in order; this activity receives the
        // processor's initialization, error and purchase events as its handler.
        billingProcessor = new BillingProcessor(this, hash, this);
    }

    public void startPurchase(String sku, PurchaseCallback callback) {
        pendingSku = sku;
        // Prevent displaying interstitial ad when returning from payment
        AdHelper.markInterstitialClosed();

        purchaseHandler = callback;
        if (billingReady) {
            // When billing is not ready, the SKU is stored but no purchase starts, so the user has
            // to try again after initialization.
            billingProcessor.purchase(this, pendingSku);
        } else {
            showMessage(getResources().getString(R.string.in_app_billing_not_ready));
        }
    }

    //--------- Billing Processor

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (purchaseHandler != null) {
            purchaseHandler.onPurchase(productId, details, billingProcessor, this);
        }
    }

    // Sync the premium state with the owned products
    @Override
    public void onPurchaseHistoryRestored() {
        // Sync is skipped when the processor is missing or loadOwnedPurchasesFromGoogle() returns false.
        if (billingProcessor == null || !billingProcessor.loadOwnedPurchasesFromGoogle())
            return;

        // Owning any one of these five SKUs counts as premium.
        TreeSet<String> premiumProducts = new TreeSet<String>();
        premiumProducts.add(getResources().getString(R.string.billing_sku_premium));
        premiumProducts.add(getResources().getString(R.string.billing_sku_premium_downloads));
        premiumProducts.add(getResources().getString(R.string.billing_sku_premium_files));
        premiumProducts.add(getResources().getString(R.string.billing_sku_premium_settings));
        premiumProducts.add(getResources().getString(R.string.billing_sku_premium_popup));

        // Check managed purchases
        boolean hasProduct = false;
        // Each loop stops at its first premium match, and the subscription loop runs even when a
        // managed product has already matched.
        for (String productId : billingProcessor.listOwnedProducts()) {
            Log.i("BillingActivity", "Owned Managed Product: " + productId);
            if (premiumProducts.contains(productId)) {
                hasProduct = true;
                break;
            }
        }
        // Check Subscriptions
        for (String productId : billingProcessor.listOwnedSubscriptions()) {
            Log.i("BillingActivity", "Owned Subscription: " + productId);
            if (premiumProducts.contains(productId)) {
                hasProduct = true;
                break;
            }
        }

        // Only a change in premium status restarts the main screen; for example, an owned premium
        // SKU while the flag is already true changes nothing.
        if (hasProduct && !LycheeApplication.isPremium()) {
            LycheeApplication.setPremium(true);
            // Update UI
            relaunchMain(false);
        } else if (!hasProduct && LycheeApplication.isPremium()) {
            LycheeApplication.setPremium(false);
            // Update UI
            relaunchMain(false);
        }

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Error code 1 shows a message to the user; every other code is only logged.
        if (errorCode != 1) {
            Log.i("BillingActivity", "onBillingError: " + Integer.toString(errorCode));
        } else {
            showMessage(getResources().getString(R.string.in_app_billing_service_error));
        }
    }

    @Override
    public void onBillingInitialized() {
        Log.i("BillingActivity", "onBillingInitialized:");
        billingReady = true;
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true for results it consumes; all others go to the
        // superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBegin() {
        // Called through PurchaseCallback.Listener; it closes this activity.
        finish();
    }

    @Override
    public void relaunchMain(boolean showPopup) {
        super.relaunchMain(showPopup);
    }

    @Override
    public Context getContext() {
        // Gives the callback this activity to use as its Context.
        return this;
    }

}
