package com.solsalio.lychee.gallery.view.listener;

import android.content.Context;

import com.solsalio.lychee.gallery.model.Folder;
import com.solsalio.lychee.gallery.model.Media;

import java.util.List;

/**
 * Interface callback for basic media events and media load events.
 */

public interface GalleryActions {
  Context getContext();

  void setLoadingVisibility(int visibility);

  void showLoading();

  void showItemCount(int size);

  void setupAdapter();

  void notifyDataChanged();

  void refreshActionBar();

  /**
   * MediaAdapter reads the presenter's selecting state: while it is set, edit frames are
   * shown and frame taps are ignored.
   */
  void showEditToolbar();

  void showNormalToolbar();

  void showMessage(String message);

  void selectAll();

  void clearSelection();

  void closeScreen();

  void showImportOptions();

  void showDeleteDialog(List<Media> selected);

  void showExportDialog(List<Media> selected);

  void onDeleteProgress(int done, int total);

  void onDeleteFinished(List<Media> failed);

  void onExportProgress(int done, int total);

  void onExportFinished(int count);

  void onExportFailed(Media media);

  void openVideo(Media media);

  void openImage(Media media);

  void onGroupChanged(Folder group);

  void setGroupChecked(Folder group, boolean isChecked);

  void cancelImport();
}
