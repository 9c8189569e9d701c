/*
 * Static billing helpers. They classify a sku as a subscription or a one-off item by its name,
 * fetch the matching listing from the billing processor, and verify a purchase by passing it to
 * SubscribeRequest and parsing the reply into a license status.
 */
package com.solsalio.lychee.ads.model;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.solsalio.lychee.ads.errors.AdsError;
import com.solsalio.lychee.ads.model.parsers.LicenseStatusParser;
import com.solsalio.lychee.ads.model.requests.SubscribeRequest;

import java.util.HashMap;
import java.util.List;

public class PurchaseUtils {

    public static String SUBSCRIPTIONS_TYPE = "subscriptions";
    public static String PRODUCTS_TYPE = "products";
    public static List<String> subscriptionSkus = null;
    public static List<String> productSkus = null;
    private static final HashMap<String, String> skuTypeCache = new HashMap<>();
    public final static HashMap<String, Double> prices = new HashMap<>();
    public static String purchaseMessage = "";

    public static String getSkuType(String sku) {
        // Case-sensitive substring test: "vpn_month" gives "sub", "ProductPurchaseVPNPremium"
        // gives "inapp", and "Yearly" gives "inapp" because only lowercase "year" matches. A null
        // sku throws NullPointerException.
        if (sku.contains("year") || sku.contains("month") || sku.contains("sub"))
            return "sub";

        return "inapp";
    }
    public static SkuDetails getSkuDetails(BillingProcessor bp, String productId) {
        final String signal = getSkuType(productId);

        // Only the two strings from getSkuType reach this test, so anything that is not "inapp" is
        // looked up as a subscription.
        return "inapp".equals(signal)
                ? bp.getPurchaseListingDetails(productId)
                : bp.getSubscriptionListingDetails(productId);
    }

    /**
     * Any AdsError from the request or the parser reaches the caller unchanged, and nothing is
     * cached here.
     */
    public static LicenseStatusParser.LicenseStatus verifyPurchase(String username, String password, String productId, String purchaseToken, String purchaseTime, String subType) throws AdsError {

        String response = SubscribeRequest.subscribe(username, password, productId, purchaseToken, purchaseTime, subType);

        return LicenseStatusParser.parse(response);
    }

    public static void consumePurchase(BillingProcessor bp, String productId) {
        bp.consumePurchase(productId);
    }
}
