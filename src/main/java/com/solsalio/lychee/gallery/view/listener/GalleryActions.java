package com.solsalio.lychee.gallery.view.listener;

import android.content.Context;

import com.solsalio.lychee.gallery.model.Folder;
import com.solsalio.lychee.gallery.model.Media;

import java.util.List;

/**
 * Interface callback for basic media events and media load events.
 */

public interface GalleryActions {
  /**
   * Callbacks from gallery views and loaders to the presenter.
   */
  void onMediaClick(Media media);

  void notifyDataChanged();

  void showItemCount(int size);

  void refreshGroups();

  Context getContext();

  void onLoadFinished();

  void clearVideoSection();

  void onLoadMore();

  void onGroupChanged(Folder group);

  void applySort(List<Media> media);

  void onRefreshComplete();

  void rebuildItems();

  void onEnterSelection();

  /**
   * MediaAdapter uses the loading state as its selection mode: while it is active, edit frames are
   * shown and frame taps are ignored.
   */
  void startLoading();

  void stopLoading();

  void showMessage(String message);

  void selectTab(int position);

  void onDeleted(List<Media> mediaList);

  void onCopied(int postion);

  void onFailed(Media media);

  void openDatabaseMigration();

  void setGroupChecked(Folder group, boolean isChecked);

  void onDeleteFailed(Media media);

  /**
   * Takes total first, then progress.
   */
  void onProgress(int total, int progress);

  void groupBySizeRange(List<Media> mediaList);

  void onProgress2(int total, int postion);
}
