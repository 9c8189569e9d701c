/*
 * Wires a premium-purchase button and decides whether its container shows. bind sets a click
 * handler that logs a purchase-button click tagged with the placement, then starts buying the
 * given SKU through the activity with a DpbPurchaseHandler. It then shows the container and logs
 * an impression when the user is not premium and the remote-config flag named by rkTemplate is
 * true.
 */
package com.solsalio.lychee.browser.view;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.ads.BillingActivity;
import com.solsalio.lychee.ads.model.DpbPurchaseHandler;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.analytics.AnalyticsTracker;

public class ToolbarButtonBinder {
    private Button button;
    private LinearLayout container;

    public ToolbarButtonBinder(Button button, LinearLayout container) {
        this.button = button;
        this.container = container;
    }

    public void bind(final BillingActivity activity, final String rkTemplate, final String text, final String acceptText,
                     final String acceptId, final String sku, final String rejectText, final String placement) {
        // The click handler is set whether or not the container ends up visible.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEventWithParams(
                        AnalyticsEvents.inAppPurchaseButtonClicks,
                        new Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.premium),
                        new Pair<String, String>(AnalyticsEvents.placement, placement));

                activity.startPurchase(
                        sku,
                        new DpbPurchaseHandler(sku));
            }
        });

        // Premium users always get the container hidden. For non-premium users with the flag off,
        // visibility is left as the layout set it.
        if (!LycheeApplication.isPremium() && RemoteConfigValues.getBoolean(rkTemplate)) {
            container.setVisibility(View.VISIBLE);

            AnalyticsTracker.logEventWithParams(
                    AnalyticsEvents.inAppPurchaseButtonImpressions,
                    new Pair<String, String>(AnalyticsEvents.type, AnalyticsEvents.premium),
                    new Pair<String, String>(AnalyticsEvents.placement, placement));
        } else if (LycheeApplication.isPremium()) {
            container.setVisibility(View.GONE);
        }
    }
}
