package com.solsalio.lychee.settings.view.presenter;

import com.solsalio.lychee.settings.view.contract.ContextView;

import mvp.BasePresenter;
import mvp.holder.ContextHolder;

public class ContextPresenter extends BasePresenter<ContextView> {

    @Override
    protected ContextHolder getContextHolder(ContextView view) {
        // The holder is built from whatever context the view reports at the time of the call.
        return ContextHolder.from(view.getContext());
    }

}
