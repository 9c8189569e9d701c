/*
 * Contract for the storage settings view: passcode lock state, and clearing history, cache and
 * cookies.
 */
package com.solsalio.lychee.settings.view.contract;

import android.content.Context;

public interface StorageView {

    void sendPasscodeLockState(boolean enabled);

    Context getContext();

    void clearHistory();

    void clearCache();

    void clearCookies();

}
