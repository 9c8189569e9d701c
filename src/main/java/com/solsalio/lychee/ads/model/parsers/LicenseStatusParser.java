/*
 * Turns a license-check JSON response into one of four states. An "error" object is checked first,
 * so a body with both keys is read as an error: code -6 gives ASSOCIATED_WITH_ANOTHER_USER and any
 * other code gives ERROR. A "result" object gives VALID for expired 0, EXPIRED for 1 and ERROR for
 * any other number. A body with neither key is ERROR. Malformed JSON or a missing or mistyped
 * field becomes an AdsError with code 300.
 */
package com.solsalio.lychee.ads.model.parsers;

import com.solsalio.lychee.ads.errors.AdsError;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseStatusParser {

    public enum LicenseStatus {
        VALID, EXPIRED, ASSOCIATED_WITH_ANOTHER_USER, ERROR;
    }

    public static LicenseStatus parse(String jsonContent) throws AdsError {
        LicenseStatus status;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                switch (error.getInt("code")) {
                    case -6:
                        status = LicenseStatus.ASSOCIATED_WITH_ANOTHER_USER;
                        break;
                    default:
                        status = LicenseStatus.ERROR;
                        break;
                }
            } else if (jsonObject.has("result")) {
                JSONObject result = jsonObject.getJSONObject("result");
                if (result.getInt("expired") == 0) {
                    status = LicenseStatus.VALID;
                } else if (result.getInt("expired") == 1) {
                    status = LicenseStatus.EXPIRED;
                } else {
                    status = LicenseStatus.ERROR;
                }
            } else {
                status = LicenseStatus.ERROR;
            }

        } catch (JSONException exc) {
            throw new AdsError(exc, 300);
        }
        return status;
    }
}
