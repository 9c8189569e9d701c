/*
 * After a purchase, shows a progress dialog, checks the purchase through
 * PurchaseUtils.verifyPurchase on a background thread, and reacts to the status on the main
 * thread. VALID starts a second background task that logs in with the constructor's credentials
 * and then calls grantPremium, which marks the returned user premium, saves it and asks the
 * listener to relaunch. ERROR consumes the purchase and shows a toast, and any other status only
 * closes the dialog.
 */
package com.solsalio.lychee.ads.model;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.ads.errors.AdsError;
import com.solsalio.lychee.ads.model.parsers.LicenseStatusParser.LicenseStatus;
import com.solsalio.privatedownloader.R;

public class VpnPurchaseHandler extends PurchaseCallback {


    private String sku = "ProductPurchaseVPNPremium";
    private String username;
    private String password;
    /**
     * Shared by both tasks: it is created in onPurchase and dismissed there for non-valid results,
     * or in fetchUser once login finishes.
     */
    private ProgressDialog progressDialog;

    public VpnPurchaseHandler(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void onPurchase(String total, final TransactionDetails purchase, final BillingProcessor bp, final Listener callback) {
        // The listener's Context must be able to host a dialog, such as an Activity.
        progressDialog = new ProgressDialog(callback.getContext());
        progressDialog.show();
        progressDialog.setMessage(callback.getContext().getString(R.string.verifying));
        new AsyncTask<Void, Void, LicenseStatus>() {
            @Override
            protected LicenseStatus doInBackground(Void... params) {
                // Starts as ERROR, so a verification that throws AdsError takes the
                // consume-and-toast path.
                LicenseStatus status = LicenseStatus.ERROR;
                try {
                    status = PurchaseUtils.verifyPurchase(username, password, purchase.orderId, purchase.productId, purchase.purchaseToken, PurchaseUtils.SUBSCRIPTIONS_TYPE);
                } catch (AdsError ex){
                    ex.printStackTrace();
                }

                return status;
            }

            // Runs on the main thread after doInBackground, so the dialog and toast calls are
            // allowed here.
            protected void onPostExecute(LicenseStatus status) {
                switch (status) {
                    case VALID:
                        //fetch the user data
                        fetchUser(callback);
                        break;
                    case ERROR:
                        progressDialog.dismiss();
                        // Consuming the purchase lets the same product be bought again after a
                        // failed verification.
                        PurchaseUtils.consumePurchase(bp, purchase.productId);
                        Toast.makeText(LycheeApplication.getAppContext(), "PURCHASE ERROR", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        progressDialog.dismiss();
                        break;
                }
            }
        }.execute();
    }

    private void fetchUser(final Listener callback) {
        new AsyncTask<Void, Void, RocketVPNUser>() {
            @Override
            protected RocketVPNUser doInBackground(Void... params) {
                // Stays null when login throws AdsError. grantPremium then does nothing, so the
                // dialog closes with no relaunch.
                RocketVPNUser user = null;
                try {
                    user = UserManager.login(username, password);
                } catch (AdsError ex) {
                    ex.printStackTrace();
                }

                return user;
            }

            protected void onPostExecute(RocketVPNUser user) {
                progressDialog.dismiss();
                grantPremium(user, callback);
            }

        }.execute();
    }

    /**
     * onBegin runs before the save and relaunchMain(true) after it. The handler's own credentials
     * replace those in the login response, and the user token is reset to an empty string.
     */
    protected void grantPremium(RocketVPNUser user, Listener callback) {
        if (user != null) {
            callback.onBegin();
            user.setUsername(username);
            user.setPassword(password);
            user.setPremium(true);
            user.setPaymentMethod("google");
            user.setLoggedIn(true);
            UserManager.saveUserToken("");
            UserManager.saveUser(user);
            callback.relaunchMain(true);
        }
    }
}
