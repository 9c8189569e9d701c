/*
 * Sends a completed store purchase to the subscribe endpoint as a parameter map and returns the
 * raw response. It includes the credentials, the purchase details, a fresh random token and a
 * signature.
 */
package com.solsalio.lychee.ads.model.requests;

import com.solsalio.lychee.ads.errors.AdsError;
import com.solsalio.lychee.util.Hasher;

import java.util.HashMap;
import java.util.Map;

public class SubscribeRequest extends ApiRequest {

    public static String subscribe(String username, String password, String purchaseOrderId, String productId, String purchaseToken, String subscriptionType) throws AdsError {
        // The random token is sent as "sand" but is not part of this request's signature.
        final String sand = Hasher.getInstance().generateRandomToken();
        final Map<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("orderId", purchaseOrderId);
        params.put("purchase_token", purchaseToken);
        params.put("username", username);
        params.put("password", password);
        // Signs the three values joined with no separator, e.g. "bob", "p1", "tok" are signed as
        // "bobp1tok".
        params.put("signature", Hasher.getInstance().sign(username + productId + purchaseToken));

        params.put("partner_id", "YOUR_PARTNER_ID");
        params.put("appId", "YOUR_APP_ID");
        params.put("type", subscriptionType);
        params.put("sand", sand);
        params.put("os", "android");

        return request("https://api.service.example/api/user/subscribe/", params);
    }
}
