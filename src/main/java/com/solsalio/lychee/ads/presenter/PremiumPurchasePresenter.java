package com.solsalio.lychee.ads.presenter;

import mvp.BasePresenter;
import mvp.interactor.Interactor;

import com.solsalio.lychee.ads.model.DpbPurchaseHandler;
import com.solsalio.lychee.ads.model.PlusPurchaseHandler;
import com.solsalio.lychee.ads.model.RocketVPNUser;
import com.solsalio.lychee.ads.model.UserManager;
import com.solsalio.lychee.ads.model.VpnPurchaseHandler;
import com.solsalio.lychee.ads.view.PremiumServicesActivity;
import com.solsalio.lychee.ads.view.PremiumServicesView;

public class PremiumPurchasePresenter extends BasePresenter<PremiumServicesView> {

    private String vpnType = "rvpn";
    private String adsType = "ads";
    private String plusType = "plus";

    @Override
    protected Interactor createInteractor(PremiumServicesView view) {
        return Interactor.create(view.getContext());
    }

    public void handlePurchase(PremiumServicesActivity.AdSlot current) {
        RocketVPNUser user = UserManager.getInstance().getUser();
        if (vpnType.equals(current.getType())) {
            getView().purchase(current.getProductId(), new VpnPurchaseHandler(user.getUsername(), user.getPassword()));
        } else if (adsType.equals(current.getType())) {
            getView().purchase(current.getProductId(), new DpbPurchaseHandler(current.getProductId()));
        } else if (plusType.equals(current.getType())) {
            getView().purchase(current.getProductId(), new PlusPurchaseHandler(current.getProductId(), user.getUsername(), user.getPassword()));
        }
    }
}
