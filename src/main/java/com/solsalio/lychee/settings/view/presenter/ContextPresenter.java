/*
 * Mortar presenter for a ContextView that finds its BundleService through the view's Context, so
 * saving and restoring state follows the scope of that Context.
 */
package com.solsalio.lychee.settings.view.presenter;

import com.solsalio.lychee.settings.view.contract.ContextView;

import mortar.Presenter;
import mortar.bundler.BundleService;

public class ContextPresenter extends Presenter<ContextView> {

    @Override
    protected BundleService extractBundleService(ContextView view) {
        return BundleService.getBundleService(view.getContext());
    }

}
