package com.solsalio.lychee.settings.view.contract;

import android.content.Context;

/**
 * Callbacks that StoragePresenter drives on the storage settings screen.
 */
public interface StorageView {

    void showWarning(boolean shown);

    Context getContext();

    void showFolderChooser();

    void requestStoragePermission();

    void showSettings();

}
