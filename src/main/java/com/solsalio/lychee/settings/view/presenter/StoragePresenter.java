/*
 * Presenter behind the storage settings screen. Requests to clear history, cache and cookies, and
 * passcode lock toggles, are forwarded to the attached StorageView, and do nothing when no view is
 * attached. A new simultaneous download limit goes to the download manager and is then saved to
 * preferences. isDownloadDirEmpty inspects the export directory on disk.
 */
package com.solsalio.lychee.settings.view.presenter;

import android.Manifest;
import android.content.Context;

import com.solsalio.lychee.download.manager.DownloadManager;
import com.solsalio.lychee.download.manager.DownloadOperations;
import com.solsalio.lychee.settings.view.contract.StorageView;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.PermissionHelper;
import com.solsalio.lychee.util.PreferenceHelper;

import java.io.File;

import mortar.Presenter;
import mortar.bundler.BundleService;

public class StoragePresenter extends Presenter<StorageView> {

    /**
     * The shared download manager, fetched once when the presenter is constructed.
     */
    private DownloadOperations downloads = DownloadManager.getInstance();

    @Override
    protected BundleService extractBundleService(StorageView view) {
        // Looks the bundle service up through the view's Context, as ContextPresenter does.
        return BundleService.getBundleService(view.getContext());
    }

    public void clearHistory() {
        if (getView() != null) {
            getView().clearHistory();
        }
    }

    public void clearCache() {
        if (getView() != null) {
            getView().clearCache();
        }
    }

    public void clearCookies() {
        if (getView() != null) {
            getView().clearCookies();
        }
    }

    /**
     * Takes the Context from the view, so a view must be attached. Downloads are resumed under the
     * new limit first, and the limit is persisted afterwards.
     */
    public void setSimultaneousDownloads(int maxDownloads) {
        downloads.resumeAll(maxDownloads, getView().getContext());
        PreferenceHelper.setSimultaneousDownloads(getView().getContext(), maxDownloads);
    }

    public void onPasscodeLockToggled(boolean enabled) {
        if (getView() != null) {
            getView().sendPasscodeLockState(enabled);
        }
    }

    /**
     * The directory is listed when write or read permission is granted (write access includes
     * reading). Without either, the method reports the directory as empty.
     */
    public boolean isDownloadDirEmpty(Context context) {
        if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            File dir = new File(AndroidUtils.getExportDirectory(context));
            File[] files = dir.listFiles();
            // listFiles returns null for a missing directory or an I/O error, and both count as
            // empty here.
            return (files == null || files.length <= 0);
        }
        return true;
    }

}
