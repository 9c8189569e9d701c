/*
 * Mortar presenter for the premium screen: it picks a purchase handler from the selected slot's
 * type and passes it, with the slot's product id, to the view's startPurchase.
 */
package com.solsalio.lychee.ads.presenter;

import mortar.Presenter;
import mortar.bundler.BundleService;

import com.solsalio.lychee.ads.model.DpbPurchaseHandler;
import com.solsalio.lychee.ads.model.PlusPurchaseHandler;
import com.solsalio.lychee.ads.model.RocketVPNUser;
import com.solsalio.lychee.ads.model.UserManager;
import com.solsalio.lychee.ads.model.VpnPurchaseHandler;
import com.solsalio.lychee.ads.view.PremiumServicesActivity;
import com.solsalio.lychee.ads.view.PremiumServicesView;

public class PremiumPurchasePresenter extends Presenter<PremiumServicesView> {

    /**
     * Compared with equals against AdSlot.getType, so a slot with any other type, or a null type,
     * starts no purchase.
     */
    private String vpnType = "rvpn";
    private String adsType = "ads";
    private String plusType = "plus";

    @Override
    protected BundleService extractBundleService(PremiumServicesView view) {
        return BundleService.getBundleService(view.getContext());
    }

    public void handlePurchase(PremiumServicesActivity.AdSlot current) {
        // On first use this may create and save an account built from the device id, because
        // getUser falls back to one when no credentials are stored.
        RocketVPNUser user = UserManager.getInstance().getUser();
        if (vpnType.equals(current.getType())) {
            getView().startPurchase(current.getProductId(), new VpnPurchaseHandler(user.getUsername(), user.getPassword()));
        } else if (adsType.equals(current.getType())) {
            getView().startPurchase(current.getProductId(), new DpbPurchaseHandler(current.getProductId()));
        } else if (plusType.equals(current.getType())) {
            getView().startPurchase(current.getProductId(), new PlusPurchaseHandler(current.getProductId(), user.getUsername(), user.getPassword()));
        }
    }
}
