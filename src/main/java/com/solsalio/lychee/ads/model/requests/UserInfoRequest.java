/*
 * Fetches user info through a query URL. The URL carries the encoded credentials, a fresh random
 * token and a signature, and the method returns the raw response body.
 */
package com.solsalio.lychee.ads.model.requests;

import com.appstarter.net.UrlUtils;
import com.solsalio.lychee.ads.errors.AdsError;
import com.solsalio.lychee.util.Hasher;

public class UserInfoRequest extends ApiRequest {

    public static String fetchUserInfo(String userName, String userPassword) throws AdsError {
        final String sand = Hasher.getInstance().generateRandomToken();

        // The signature covers the raw username followed by the same sand value placed in the
        // query, so both must come from this one call.
        String url = "https://api.service.example/api/user/info/"
                + "?username=" + UrlUtils.encode(userName)
                + "&password=" + UrlUtils.encode(userPassword)
                + "&sand=" + sand
                + "&signature=" + Hasher.getInstance().sign(userName + sand);

        return request(url);
    }
}
