/*
 * Shows the private media gallery as a three-column grid and drives import, export, delete and
 * viewing of its items, while a GalleryPresenter kept in an application-level Mortar scope holds
 * list state, selection and sorting. The presenter calls back into this view through the
 * GalleryActions methods, such as toolbars, item count, dialogs and adapter setup, and
 * ImportService reports import progress through ImportService.ImportListener. Imports begin in
 * onActivityResult: the picker, camera or recorder returns, the service is started, and after a
 * 500 ms delay the bound ImportService gets the work. One dialog field is shared by the export,
 * delete and import flows, so progress updates land in whichever dialog was shown last.
 * ImportService is bound in onStart and unbound in onStop, and the view is detached from the
 * presenter in onDestroy.
 */
package com.solsalio.lychee.gallery.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mortar.bundler.BundleServiceRunner;

import com.solsalio.lychee.ads.AdHelper;
import com.solsalio.lychee.browser.view.ToolbarButtonBinder;
import com.solsalio.lychee.gallery.migration.dpb.activity.BaseMigrationActivity;
import com.solsalio.lychee.gallery.migration.legacy.services.MigrationService;
import com.solsalio.lychee.gallery.model.Folder;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.presenter.GalleryPresenter;
import com.solsalio.lychee.gallery.service.ImportService;
import com.solsalio.lychee.gallery.view.CustomViews.WrapGridlayoutManager;
import com.solsalio.lychee.gallery.view.adapter.MediaAdapter;
import com.solsalio.lychee.gallery.view.listener.GalleryActions;
import com.solsalio.lychee.imageviewer.view.ImageViewerActivity;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DialogHelper;
import com.solsalio.lychee.util.PermissionHelper;
import com.solsalio.lychee.util.RemoteConfigValues;
import com.solsalio.lychee.analytics.AnalyticsEvents;
import com.solsalio.lychee.videoplayer.view.VideoPlayerActivity;
import com.solsalio.privatedownloader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseMigrationActivity implements
        ImportService.ImportListener,
        GalleryActions {

    private RecyclerView recyclerView;
    /**
     * Null until setupAdapter runs, so the menu, selection and notify methods check it before use.
     */
    private MediaAdapter adapter;
    private ProgressBar loadingBar;
    private Toolbar toolbar;
    /**
     * Shared by the export, delete and import flows; each new progress dialog replaces the
     * reference, and the progress callbacks, finish callbacks and onDestroy act on the current
     * one.
     */
    private Dialog dialog;
    /**
     * Assigned only in onServiceConnected; the import helpers read it when their delayed runnables
     * run, not when they are posted.
     */
    private ImportService importService;
    /**
     * Taken from bindService's return value in onStart and set true again when the connection
     * arrives; onStop uses it to decide whether to unbind.
     */
    private boolean serviceBound;
    /**
     * Obtained through this activity's getSystemService override, so the same instance is found
     * again after the activity is recreated.
     */
    private GalleryPresenter presenter;
    private Button buyButton;
    private LinearLayout migrationProgressLayout;
    private TextView migrationTitleText;
    private ProgressBar migrationProgressBar;
    private TextView migrationTotalFilesText;
    private TextView migrationMoreInfoText;
    private LinearLayout buyPremiumLayout;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The presenter must exist before initViews, which calls presenter.stopSelecting().
        initPresenter();
        // initViews and initBuyPremiumView look views up with findViewById, so the layout set in
        // initLayout must already be in place.
        initViews();
        initBuyPremiumView();
        presenter.applySort(null);

        // The banner gets two remote-config flags, one for free and one for premium users, plus
        // the banner unit id from resources.
        showBanner(RemoteConfigValues.getBoolean("Files_FilesBanner_isActive").booleanValue(),
                RemoteConfigValues.getBoolean("Files_FilesBanner_isActive_Premium").booleanValue(),
                getResources().getString(R.string.DFP_browser_banner_unit_id));
    }

    private void initBuyPremiumView() {
        buyPremiumLayout = findViewById(R.id.activity_buy_premium_lly);
        buyButton = buyPremiumLayout.findViewById(R.id.buy_btn);
        ToolbarButtonBinder toolbarButtonBinder = new ToolbarButtonBinder(buyButton, buyPremiumLayout);
        toolbarButtonBinder.bind(GalleryActivity.this, "Files_IAP_isActive", "Files_BTN_RocketVPN_isActive",
                "Files_BTN_RocketVPN_ifInstalled", "Files_BTN_RocketVPN_Premium",
                getContext().getString(R.string.billing_sku_premium_files), "buy_button_files", AnalyticsEvents.personalFiles);
    }

    private void initPresenter() {
        // The "gallery" name is resolved by the getSystemService override below, which builds the
        // Mortar scope on first use; takeView then attaches this activity as the presenter's view.
        presenter = (GalleryPresenter) getSystemService("gallery");
        presenter.takeView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(getContext(), ImportService.class);
        // BIND_AUTO_CREATE creates ImportService if it isn't running; importService stays unset
        // until onServiceConnected arrives asynchronously.
        serviceBound = bindService(intent, serviceConnection, this.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (serviceBound) {
            // Unbinding is paired with the bind in onStart, whether or not the connection has
            // arrived yet.
            unbindService(serviceConnection);
        }
    }

    @Override
    public BaseMigrationActivity getContextActivity() {
        return this;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_gallery);
    }

    private void initViews() {
        presenter.stopSelecting();
        loadingBar = (ProgressBar) findViewById(R.id.activity_gallery_loading);
        initMigrationProgress();
        initRecyclerView();
    }

    private void initMigrationProgress() {
        migrationProgressLayout = (LinearLayout) findViewById(R.id.migration_progress_lly);
        migrationProgressBar = migrationProgressLayout.findViewById(R.id.migration_progressBar);
        migrationTotalFilesText = migrationProgressLayout.findViewById(R.id.migration_total_files_textView);
        migrationTitleText = migrationProgressLayout.findViewById(R.id.migration_title_textView);
        migrationMoreInfoText = migrationProgressLayout.findViewById(R.id.migration_more_info_textView);
        migrationMoreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showMigrationDialog(getContext());
            }
        });
        migrationProgressLayout.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.fileList);
        // Tells RecyclerView that changes to its items don't change its own size, so it can skip
        // relayout of the list container.
        recyclerView.setHasFixedSize(true);
        // Three columns; no adapter is attached here, that happens later in setupAdapter.
        WrapGridlayoutManager layoutManager = new WrapGridlayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void importMedia() {
        // The import chooser opens from this callback once PermissionHelper reports the
        // permissions granted; onRequestPermissionsResult also opens it for request code 2 when
        // all three permissions are held.
        PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                presenter.showImportOptions();
            }
        };

        PermissionHelper permissionHelper = new PermissionHelper(getContext());
        // Storage and camera permissions are both checked because the chooser offers photo and
        // video capture as well as picking files.
        permissionHelper.checkStoragePermissions();
        permissionHelper.checkCameraPermission();
        permissionHelper.requestMissingPermissions(this, permissionCallback);
    }

    @Override
    public void showLoading() {
        presenter.setLoadingVisibility(View.VISIBLE);
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        loadingBar.setVisibility(visibility);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu choice depends on state, and an empty list wins over selection mode, so an empty
        // gallery shows only the import menu even while selecting. This runs again after each
        // invalidateOptionsMenu from refreshActionBar.
        if (presenter.isEmpty()) {
            getMenuInflater().inflate(R.menu.menu_import, menu);
        } else if (presenter.isSelecting()) {
            getMenuInflater().inflate(R.menu.menu_gallery_edit, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_gallery, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort modes passed to changeSortMode are 1 for date, 2 for kind and 3 for size, each with
        // the adapter's full list. Both import entries go through importMedia's permission check.
        switch (item.getItemId()) {
            case R.id.action_import:
                importMedia();
                break;

            case R.id.action_edit:
                presenter.onEditClicked();
                break;

            case android.R.id.home:
                presenter.onHomeClicked();
                break;

            case R.id.action_sort_by_date:
                presenter.changeSortMode(1, getAllItems());
                break;

            case R.id.action_sort_by_kind:
                presenter.changeSortMode(2, getAllItems());
                break;

            case R.id.action_select_all:
                presenter.selectAll();
                break;

            case R.id.action_deselect_all:
                presenter.deselectAll();
                break;

            case R.id.action_export:
                presenter.confirmExport(getSelectedItems());
                break;

            case R.id.action_delete:
                presenter.confirmDelete(getSelectedItems());
                break;

            case R.id.action_sort_by_size:
                presenter.changeSortMode(3, getAllItems());
                break;

            case R.id.action_import_option:
                importMedia();
                break;

            case R.id.open_archived_files:
                presenter.openArchivedFiles();
                break;

        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The helpers need the adapter's lists, so before setupAdapter the menu keeps the
        // visibility from its resource. Each helper leaves alone a menu that lacks its items.
        if  (adapter != null) {
            updateSelectAllOption(getSelectedItems(), menu);
            updateDeleteOption(getSelectedItems(), menu);
            updateExportOption(getSelectedItems(), menu);
            updateArchivedOption(menu);
        }
        return true;
    }

    /**
     * items is the selected list, compared against the full list: with 2 of 5 selected, select all
     * shows and deselect all hides; with 5 of 5 it is reversed. Both items must exist in the
     * inflated menu.
     */
    private void updateSelectAllOption(List<Media> items, Menu menu) {
        if (menu.findItem(R.id.action_select_all) != null && menu.findItem(R.id.action_deselect_all) != null) {
            if (items.size() < getAllItems().size()) {
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_deselect_all).setVisible(false);
            } else if (items.size() == getAllItems().size()) {
                menu.findItem(R.id.action_select_all).setVisible(false);
                menu.findItem(R.id.action_deselect_all).setVisible(true);
            }
        }
    }

    /**
     * No selection hides delete and a full selection shows it; a partial selection keeps the
     * visibility from the menu resource, since invalidateOptionsMenu rebuilds the menu from
     * scratch.
     */
    public void updateDeleteOption(List<Media> items, Menu menu) {
        if (menu.findItem(R.id.action_delete) != null) {
            if (items.size() < 1) {
                menu.findItem(R.id.action_delete).setVisible(false);
            } else if (items.size() == getAllItems().size()) {
                menu.findItem(R.id.action_delete).setVisible(true);
            }
        }
    }

    /**
     * Same rule as updateDeleteOption, applied to the export item.
     */
    public void updateExportOption(List<Media> items, Menu menu) {
        if (menu.findItem(R.id.action_export) != null) {
            if (items.size() < 1) {
                menu.findItem(R.id.action_export).setVisible(false);
            } else if (items.size() == getAllItems().size()) {
                menu.findItem(R.id.action_export).setVisible(true);
            }
        }
    }

    private void updateArchivedOption(Menu menu) {
        MenuItem dpbMenuOption = menu.findItem(R.id.open_archived_files);
        if(dpbMenuOption != null){
            // The archived files item is shown only once MigrationService reports the migration
            // completed.
            dpbMenuOption.setVisible(MigrationService.isMigrationCompleted());
        }
    }

    @Override
    public void refreshActionBar() {
        // invalidateOptionsMenu makes Android call onCreateOptionsMenu and onPrepareOptionsMenu
        // again, so the menu resource and item visibility follow the presenter's current state.
        invalidateOptionsMenu();
    }

    @Override
    public void showNormalToolbar() {
        // The layout holds two toolbars; this hides the edit one and makes the normal one the
        // support action bar, and the toolbar field follows whichever is active.
        final Toolbar editToolbar = (Toolbar) findViewById(R.id.toolbar_activity_gallery_edit);
        editToolbar.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_gallery);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        // The title is set after setSupportActionBar, because this class's showMessage writes to
        // getSupportActionBar().
        presenter.showMessage(getString(R.string.files));
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEditToolbar() {
        final Toolbar normalToolbar = (Toolbar) findViewById(R.id.toolbar_activity_gallery);
        normalToolbar.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_gallery_edit);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_white));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);
        // Before KitKat the edit toolbar starts with an empty title instead of the zero-selected
        // text.
        presenter.showMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getString(R.string.zero_selected) : "");
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String text) {
        getSupportActionBar().setTitle(text);
    }

    @Override
    public void showItemCount(int items) {
        // A count of zero or less swaps the grid for the empty-state layout; a positive count does
        // the reverse.
        if (items <= 0) {
            LinearLayout noFiles = (LinearLayout) findViewById(R.id.noFilesLayout);
            noFiles.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            LinearLayout noFiles = (LinearLayout) findViewById(R.id.noFilesLayout);
            noFiles.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the launchers below: 2 file picker, 3 photo capture, 4 video
        // capture, 5 video player, 6 image viewer. For 2 to 4, any result other than OK with data,
        // including the user backing out, shows the import-failed snackbar.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK && null != data) {
                    // Starting the service, not only binding it, keeps ImportService running after
                    // onStop unbinds, while the import proceeds.
                    startService(new Intent(GalleryActivity.this, ImportService.class));
                    List<Uri> uris = new ArrayList<Uri>();
                    // With EXTRA_ALLOW_MULTIPLE the picker returns several items in ClipData, and
                    // a single pick arrives in getData. A null Uri is dropped, so uris may be
                    // empty. getClipData needs API 16, which the TargetApi annotation covers.
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            uris.add(data.getClipData().getItemAt(i).getUri());
                        }
                    } else {
                        Uri uri = data.getData();
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }
                    startImport(uris);
                } else {
                    AndroidUtils.showSnackbar(recyclerView, getString(R.string.file_import_failed));
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && null != data) {
                    startService(new Intent(GalleryActivity.this, ImportService.class));
                    Bundle extras = data.getExtras();
                    // The capture intent carries no output location, so the result holds only a
                    // small bitmap under "data", and that bitmap is what gets imported.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    importBitmap(imageBitmap);
                } else {
                    AndroidUtils.showSnackbar(recyclerView, getString(R.string.file_import_failed));
                }
                break;
            case 4:
                if (resultCode == RESULT_OK && null != data) {
                    startService(new Intent(GalleryActivity.this, ImportService.class));
                    // The recorder returns the video's Uri in getData, and that single file is
                    // copied.
                    importFromUri(data.getData());
                } else {
                    AndroidUtils.showSnackbar(recyclerView, getString(R.string.file_import_failed));
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A viewer result reloads the grid only when the viewer sets its deletion
                        // flag; otherwise the grid is left as it is.
                        if (data.getBooleanExtra("isVideoDeleted", false)) {
                            reloadGallery();
                        }
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getBooleanExtra("isImageDeleted", false)) {
                            reloadGallery();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // All three permissions must be held; if any is missing, a long snackbar asks the
                // user to set them and no chooser opens.
                if (PermissionHelper.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") && PermissionHelper.hasPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE") && PermissionHelper.hasPermission(getContext(), "android.permission.CAMERA")) {
                    presenter.showImportOptions();
                } else {
                    Snackbar.make(findViewById(R.id.fileList), getString(R.string.please_set_permissions), Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // dropView detaches this view from the presenter, which outlives the activity in its
        // scope; the open dialog is dismissed so its window does not outlive the activity.
        presenter.dropView(this);
        if(dialog != null){
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The same stopSelecting and applySort(null) pair runs in onCreate; the menu is refreshed so
     * option visibility follows the reloaded list.
     */
    private void reloadGallery() {
        presenter.stopSelecting();
        presenter.applySort(null);
        refreshActionBar();
    }

    @Override
    public void setupAdapter() {
        adapter = new MediaAdapter(getContext(), presenter, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public List<Media> getSelectedItems() {
        // Both getters return null before setupAdapter runs; callers such as onPrepareOptionsMenu
        // check the adapter first.
        return adapter != null ? adapter.getSelectedMedia() : null;
    }

    public List<Media> getAllItems() {
        return adapter != null ? adapter.getMediaItems() : null;
    }

    @Override
    public void showExportDialog(final List<Media> selected) {
        // Confirming starts the copy in the presenter and then shows a cancellable progress
        // dialog; declining does nothing.
        final DialogHelper.ConfirmCallback confirmCallback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                presenter.copyMedia(selected);
                showExportProgress(selected);
            }

            @Override
            public void onNegative() {
            }
        };

        // Message example: 3 selected gives "3 items " followed by the export text, while 1
        // selected gives "1 item ".
        DialogHelper.showConfirmDialog(getContext(), confirmCallback, getContext().getString(R.string.export), getContext().getString(R.string.cancel),
                getContext().getString(R.string.export_file), "" + selected.size() + " " + (selected.size() > 1 ? getContext().getString(R.string.items) + " " : getContext().getString(R.string.item) + " ") + getContext().getString(R.string.export_files_msg));
    }

    private void showExportProgress(final List<Media> selected) {
        final DialogHelper.CancelCallback cancelCallback = new DialogHelper.CancelCallback() {
            @Override
            public void onCancel() {
                presenter.cancelCopy();
            }
        };

        // Kept in dialog so onExportProgress and onExportFinished update and close it; cancelling
        // asks the presenter to stop copying.
        dialog = DialogHelper.showProgressDialog(getContext(), cancelCallback, getContext().getResources().getString(R.string.cancel),
                getContext().getResources().getString(R.string.exporting) + " " + selected.size() + " " + getContext().getResources().getString(R.string.files));
    }

    @Override
    public void onExportProgress(int progress, int max) {
        updateProgressDialog(progress, max);
    }

    @Override
    public void onExportFinished(int exportedItems) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // More than one gives the count plus the plural text; 1 or 0 uses the singular text with
        // no count. deselectAll then ends the selection that was exported.
        String message = exportedItems > 1 ? exportedItems + " " + getString(R.string.files_exported) : getString(R.string.file_exported);
        AndroidUtils.showSnackbar(recyclerView, message);
        presenter.deselectAll();
    }

    @Override
    public void onExportFailed(Media media) {
        // Each failed file is reported by name, and the progress dialog stays open for the rest of
        // the export.
        AndroidUtils.showSnackbar(recyclerView, media.getFile().getName() + " " + getString(R.string.could_not_be_exported));
    }

    @Override
    public void showDeleteDialog(final List<Media> selected) {
        final DialogHelper.ConfirmCallback confirmCallback = new DialogHelper.ConfirmCallback() {
            @Override
            public void onPositive() {
                // Same flow as export: the presenter starts deleting, then a cancellable progress
                // dialog is stored in dialog for the progress and finish callbacks.
                presenter.deleteMedia(selected);
                showDeleteProgress(selected);
            }

            @Override
            public void onNegative() {
            }
        };

        DialogHelper.showConfirmDialog(getContext(), confirmCallback, getContext().getString(R.string.delete), getContext().getString(R.string.cancel),
                getContext().getString(R.string.delete_file), "" + selected.size() + " " + (selected.size() > 1 ? getContext().getString(R.string.items) + " " : getContext().getString(R.string.item) + " ") + getContext().getString(R.string.delete_files_msg));
    }

    private void showDeleteProgress(final List<Media> selected) {
        final DialogHelper.CancelCallback cancelCallback = new DialogHelper.CancelCallback() {
            @Override
            public void onCancel() {
                presenter.cancelDelete();
            }
        };

        dialog = DialogHelper.showProgressDialog(getContext(), cancelCallback, getContext().getResources().getString(R.string.cancel),
                getContext().getResources().getString(R.string.deleting) + " " + selected.size() + " " + getContext().getResources().getString(R.string.files));
    }

    @Override
    public void onDeleteProgress(int progress, int max) {
        updateProgressDialog(progress, max);
    }

    @Override
    public void onDeleteFinished(List<Media> failed) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Reloading after the dialog closes makes the grid drop the deleted items and refreshes
        // the menu.
        reloadGallery();
        AndroidUtils.showSnackbar(recyclerView, getString(R.string.file_deleted));
    }

    @Override
    public void showImportOptions() {
        // The three options open the file picker, photo capture and video capture; the premium
        // option does nothing here.
        final DialogHelper.ThreeOptionsCallback callback = new DialogHelper.ThreeOptionsCallback() {
            @Override
            public void onOptionOne() {
                launchFilePicker();
            }

            @Override
            public void onOptionTwo() {
                launchCamera();
            }

            @Override
            public void onOptionThree() {
                launchVideoCapture();
            }

            @Override
            public void onPremium() {

            }
        };
        DialogHelper.showThreeOptionsDialog(getContext(), this, callback, getContext().getString(R.string.choose_existing),
                getContext().getString(R.string.take_photo), getContext().getString(R.string.take_video),  0, 0, 0, View.GONE,
                R.drawable.ic_photos, R.drawable.ic_camera, R.drawable.ic_video, getContext().getString(R.string.import_file));
    }

    private void launchFilePicker() {
        // ACTION_PICK with any MIME type and multiple selection allowed; the result comes back as
        // request code 2.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.putExtra(intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 2);
    }

    private void launchCamera() {
        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(imageCapture, 3);
    }

    private void launchVideoCapture() {
        Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(videoCapture, 4);
    }

    @Override
    public void onStep(final int step) {
        // The service reports a step, and the dialog work is posted to the main thread by
        // showImportDialog.
        showImportDialog(step);
    }

    @Override
    public void onProgress(int progress, int max) {
        updateProgressDialog(progress, max);
    }

    @Override
    public void onProgress(long done, long total) {
        // Byte-based progress: 512 of 2048 gives 100*512/2048 = 25%, and the text shows both sizes
        // formatted. The percentage is computed in long. Nothing happens when no dialog is open.
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.dialog_progress_percentage)).setText((100 * done / total) + "%");
            ((TextView) dialog.findViewById(R.id.dialog_progress_text)).setText(AndroidUtils.formatFileSize(done) + "/" + AndroidUtils.formatFileSize(total));
            ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.dialog_progress_bar);
            bar.setMax((int) total);
            bar.setProgress((int) done);
            Log.e("Progress", done + "/" + total);
        }
    }

    @Override
    public void onComplete(int importedItems) {
        // The dialog closes and the grid reloads before the service leaves foreground mode.
        // Message: more than one uses the plural text with the count, otherwise the singular text
        // with the count, so 0 reads "0 " plus the singular text.
        dismissDialogAndReload();
        importService.stopForegroundMode();
        String message = importedItems > 1 ? importedItems + " " + getString(R.string.files_imported) : importedItems + " " + getString(R.string.file_imported);
        AndroidUtils.showSnackbar(recyclerView, message);
    }

    public void showImportingDialog(final List<Uri> uris) {
        // A Handler on the main looper runs handleMessage on the UI thread, so the dialog is built
        // there even when the caller is a worker thread; obtainMessage().sendToTarget() queues an
        // empty message to that handler.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final DialogHelper.CancelCallback cancelCallback = new DialogHelper.CancelCallback() {
                    @Override
                    public void onCancel() {
                        presenter.cancelImport();
                    }
                };

                dialog = DialogHelper.showProgressDialog(getContext(), cancelCallback, getContext().getResources().getString(R.string.cancel),
                        getContext().getResources().getString(R.string.importing) + " " + uris.size() + " " + getContext().getResources().getString(R.string.files));
            }
        }.obtainMessage().sendToTarget();
    }

    public void showImportDialog(final int step) {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only steps 3 and 4 show a dialog, and any other step leaves dialog as it was.
                // The step 3 dialog has no cancel callback, while step 4 lets the user cancel
                // through the presenter.
                if (step == 3) {
                    dialog = new ProgressDialog(GalleryActivity.this);
                    dialog.setTitle(getString(R.string.importing) + " " + getString(R.string.videos));
                    dialog.show();
                } else if (step == 4) {
                    final DialogHelper.CancelCallback cancelCallback = new DialogHelper.CancelCallback() {
                        @Override
                        public void onCancel() {
                            presenter.cancelImport();
                        }
                    };

                    dialog = DialogHelper.showProgressDialog(getContext(), cancelCallback, getContext().getResources().getString(R.string.cancel),
                            getContext().getResources().getString(R.string.importing) + " " + getContext().getResources().getString(R.string.videos));
                }
            }
        }.obtainMessage().sendToTarget();
    }

    public void startImport(final List<Uri> uris) {
        // new Handler() uses the calling thread's looper, here the main thread from
        // onActivityResult. After 500 ms the bound service gets the files and the progress dialog
        // is requested. The context is passed as a WeakReference, so the service's reference alone
        // does not keep the activity from being collected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                importService.importFiles(new WeakReference<Context>(GalleryActivity.this), uris, GalleryActivity.this);
                showImportingDialog(uris);
            }
        }, 500);
    }

    public void importFromUri(final Uri uri) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same delayed pattern for one Uri; unlike startImport, no dialog is opened here,
                // so any dialog comes from the service's onStep callbacks.
                importService.copyFile(new WeakReference<Context>(getContext()), uri, GalleryActivity.this);
            }
        }, 500);
    }

    private void importBitmap(final Bitmap bitmap) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same delayed pattern, handing the captured bitmap itself to the service rather
                // than a Uri.
                importService.saveBitmap(new WeakReference<Context>(getContext()), bitmap, GalleryActivity.this);
            }
        }, 500);
    }

    @Override
    public void cancelImport() {
        // Stops the running import on the bound service.
        importService.cancel();
    }

    @Override
    public void openVideo(Media media) {
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        // Request code 5 lets onActivityResult reload when the player reports a deleted video.
        intent.putExtra("videoFile", media);
        launchWithMediaList(intent, 5);
    }

    @Override
    public void openImage(Media media) {
        Intent intent = new Intent(getContext(), ImageViewerActivity.class);
        intent.putExtra("imageFile", media);
        // Request code 6 lets onActivityResult reload when the viewer reports a deleted image.
        launchWithMediaList(intent, 6);
    }

    private void launchWithMediaList(Intent intent, int requestCode) {
        Bundle args = new Bundle();
        // The whole adapter list goes along under "MEDIALIST"; the cast only succeeds if
        // getMediaItems returns an ArrayList at runtime.
        args.putParcelableArrayList("MEDIALIST", (ArrayList<? extends Parcelable>) adapter.getMediaItems());
        intent.putExtras(args);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void notifyDataChanged() {
        // RecyclerView throws on a change notified during layout; the rows are being rebound then
        // anyway.
        if (adapter != null && !recyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    @Override
    public void onGroupChanged(Folder folder) {
        // Flips the folder's checked flag by passing its negation to setGroupChecked.
        setGroupChecked(folder, !folder.checked);
    }

    @Override
    public void setGroupChecked(Folder folder, boolean checked) {
        // While RecyclerView computes layout the whole change is skipped, flag included, so a
        // toggle during layout is dropped rather than deferred. Otherwise the presenter rebuilds
        // its items, the empty state follows the new item count, and the grid is refreshed.
        if (!recyclerView.isComputingLayout()) {
            folder.checked = checked;
            presenter.rebuildItems();
            presenter.showItemCount(presenter.getItems().size());
            notifyDataChanged();
        }
    }

    private void updateProgressDialog(int progress, int max) {
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.dialog_progress_percentage)).setText(((progress * 100) / max) + "%");
            ((TextView) dialog.findViewById(R.id.dialog_progress_text)).setText(progress + "/" + max);
            ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.dialog_progress_bar);
            bar.setMax(max);
            bar.setProgress(progress);
        }
    }

    /**
     * Used when an import completes, so the grid and menu show the newly imported files.
     */
    private void dismissDialogAndReload() {
        if (dialog != null) {
            dialog.dismiss();
        }
        reloadGallery();
    }

    @Override
    public Object getSystemService(String name) {
        // The presenter lives in an application-wide scope so it survives activity recreation
        mortar.MortarScope scope = mortar.MortarScope.findChild(getApplicationContext(), "gallery");
        // The first lookup builds a child scope named "gallery" under the application context with
        // a BundleServiceRunner and a new GalleryPresenter; later lookups, including after
        // recreation, find that same scope.
        if(scope == null) {
            Log.d("GalleryActivity", "init scope and presenter");
            scope = mortar.MortarScope.buildChild(getApplicationContext())
                    .withService(mortar.bundler.BundleServiceRunner.SERVICE_NAME, new mortar.bundler.BundleServiceRunner())
                    .withService("gallery", new GalleryPresenter())
                    .build("gallery");
        }
        // Names not registered in the scope, such as the platform's own services, fall back to the
        // normal Activity lookup.
        return scope.hasService(name) ? scope.<Object>getService(name) : super.getSystemService(name);
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works for the in-process binder that ImportService returns; once it is
            // through, the import helpers can use importService.
            ImportService.LocalBinder binder = (ImportService.LocalBinder) service;
            importService = binder.getService();
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Only logs; importService and serviceBound keep their last values.
            Log.d("ServiceConnection", "disconnected");
        }
    };

    @Override
    public void onPause() {
        // Runs on every pause, before super.onPause.
        AdHelper.markInterstitialClosed();
        super.onPause();
    }
}
