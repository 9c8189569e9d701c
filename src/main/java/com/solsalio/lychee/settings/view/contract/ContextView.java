/*
 * Contract for a view that can supply an Android Context.
 */
package com.solsalio.lychee.settings.view.contract;

import android.content.Context;

public interface ContextView {

    Context getContext();

}
