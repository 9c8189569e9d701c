/*
 * Builds a RocketVPNUser from a user-info JSON response. An "error" object stops parsing and is
 * rethrown as an AdsError carrying the server's own code. Otherwise the "user" object, its
 * "bandwidth" object and its "connections" array are required and copied into the user through
 * setters. Three optional fields fall back to 0 or "" when absent. Any JSONException, such as a
 * missing required key, becomes an AdsError with code 300.
 */
package com.solsalio.lychee.ads.model.parsers;

import com.solsalio.lychee.ads.errors.AdsError;
import com.solsalio.lychee.ads.model.RocketVPNUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser {

    public static RocketVPNUser parse(String jsonContent) throws AdsError {
        RocketVPNUser user = new RocketVPNUser();
        try {
            final JSONObject jsonObject = new JSONObject(jsonContent);
            if(jsonObject.has("error")){
                JSONObject error = jsonObject.getJSONObject("error");
                // Error responses end here; the catch below handles only JSONException, and no
                // user is returned.
                throw new AdsError(error.getInt("code"));
            }
            final JSONObject jsonUser = jsonObject.getJSONObject("user");
            final JSONObject jsonBandwidth = jsonUser.getJSONObject("bandwidth");
            final JSONArray jsonProductList = jsonUser.getJSONArray("connections");

            String subscriptionType = jsonUser.getString("accountType");
            user.setUsername(jsonUser.getString("username"));
            // The response carries no password, so the stored one is always the empty string.
            user.setPassword("");
            // Premium only when accountType is exactly "paid"; "Paid" or "free" give false.
            user.setPremium("paid".equals(subscriptionType));
            user.validateSubscriptionType(subscriptionType);

            user.setSubscriptionLength(jsonUser.getInt("subscriptionLength"));
            user.parseLoginDate(jsonUser.getString("subscriptionStart"));
            user.parseDate(jsonUser.getString("subscriptionEnd"));

            user.setUsedBandwidth(jsonBandwidth.getDouble("used"));
            user.setTotalBandwidth(jsonBandwidth.getDouble("total"));
            user.setMinBandwidth(jsonBandwidth.getDouble("min"));

            // Optional fields: absent keys yield 0 days left, an empty subscription type and an
            // empty plan id rather than an exception.
            if(jsonUser.has("subscriptionDaysLeft")){
                user.setSubscriptionDaysLeft(jsonUser.getInt("subscriptionDaysLeft"));
            } else{
                user.setSubscriptionDaysLeft(0);
            }

            if(jsonUser.has("subscriptionType")){
                user.setSubscriptionType(jsonUser.getString("subscriptionType"));
            } else {
                user.setSubscriptionType("");
            }

            if(jsonUser.has("subscriptionId")){
                user.setPlanId(jsonUser.getString("subscriptionId"));
            } else {
                user.setPlanId("");
            }

            // Copies each entry of "connections" in order; an empty array yields an empty product
            // list.
            final ArrayList<String> productList = new ArrayList<>();
            for (int i = 0; i < jsonProductList.length(); i++) {
                productList.add(jsonProductList.getString(i));
            }
            user.setProductList(productList);

        } catch (JSONException exc) {
            throw new AdsError(exc, 300);
        }
        return user;
    }
}
