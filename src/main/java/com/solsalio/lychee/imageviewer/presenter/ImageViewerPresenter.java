/*
 * Mortar presenter behind the image viewer. It keeps the media list, the current position and a
 * deleted flag set from outside, and forwards delete, export, menu, click and landscape requests
 * to the attached view after checking getView() for null. Loading runs through the load
 * interactor, whose by-type result reaches the view in onTypeGrouped. Single-item copies run
 * through the copy interactor, whose progress, completion and failure callbacks are forwarded to
 * the view as export events.
 */
package com.solsalio.lychee.imageviewer.presenter;

import android.view.View;

import mortar.Presenter;
import mortar.bundler.BundleService;

import com.logging.errors.ErrorLogger;
import com.solsalio.lychee.gallery.interactor.AsyncCopyInteractor;
import com.solsalio.lychee.gallery.interactor.CopyInteractor;
import com.solsalio.lychee.gallery.interactor.LoadMediaInteractor;
import com.solsalio.lychee.gallery.interactor.LoadMediaInteractorImpl;
import com.solsalio.lychee.gallery.model.Media;
import com.solsalio.lychee.gallery.sort.MediaSorter;
import com.solsalio.lychee.imageviewer.view.contract.ImageViewerListener;
import com.solsalio.lychee.util.AndroidUtils;
import com.solsalio.lychee.util.DayDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageViewerPresenter extends Presenter<ImageViewerListener> implements AsyncCopyInteractor.CopyCallback, LoadMediaInteractorImpl.LoadCallback {
  private List<Media> media;
  private int position;
  private boolean imageDeleted;
  /**
   * Both interactors are created with the presenter, and this presenter is the callback target for
   * each.
   */
  private LoadMediaInteractor loadInteractor = new LoadMediaInteractorImpl();
  private CopyInteractor mediaOperations = new AsyncCopyInteractor();

  @Override
  protected BundleService extractBundleService(ImageViewerListener viewListener) {
    return BundleService.getBundleService(viewListener.getContext());
  }

  public List<Media> getMedia() {
    return media;
  }

  public void setMedia(List<Media> media) {
    this.media = media;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public boolean isImageDeleted() {
    return imageDeleted;
  }

  public void setImageDeleted(boolean imageDeleted) {
    this.imageDeleted = imageDeleted;
  }

  public void reportDeleted() {
    if (getView() != null) {
      getView().setDeletedResult();
    }
  }

  /**
   * Needs an attached view, since getView() is used here without a null check. The context goes in
   * a WeakReference so the load does not keep it alive, and results arrive in onTypeGrouped.
   */
  public void load() {
    loadInteractor.loadByType(new WeakReference<>(getView().getContext()), this, null);
  }

  @Override
  public void onSizeGrouped(Map<Integer, List<Media>> mediaList) {
    // intentionally blank
  }

  @Override
  public void onTypeGrouped(Map<Integer, List<Media>> mediaList) {
    if (getView() != null) {
      getView().onMediaLoaded(mediaList);
    }
  }

  @Override
  public void onDateGrouped(Map<DayDate, List<Media>> mediaToDate) {
    // intentionally blank
  }

  public void deleteMedia(Media m) {
    // Deletes the file directly, with no view callback or confirmation; requestDelete is the path
    // that asks the view first.
    m.deleteFile();
  }

  public void requestDelete(Media item, int position) {
    if (getView() != null) {
      getView().confirmDelete(item, position);
    }
  }

  public void onMediaMenuClicked(Media media, View anchor, int position) {
    if (getView() != null) {
      getView().onMediaMenuClicked(media, anchor, position);
    }
  }

  public List<Media> sortSelectedFirst(Media selected, List<Media> mediaList) {
    return new MediaSorter().putSelectedFirst(selected, mediaList);
  }

  public void showLandscape() {
    if (getView() != null) {
      getView().showLandscape();
    }
  }

  /**
   * Generate info string for media file.
   */
  public String getMediaInfo(Media media) {
    String type, size;
    try {
      // The size is converted from KB to bytes before formatting, so 3 KB becomes 3072 bytes.
      size = AndroidUtils.formatFileSize((long) (media.getSizeKb() * 1024));
      // Only the MIME subtype is kept, so image/png gives PNG and the result reads as the
      // formatted size, two spaces, then PNG.
      type = Media.getMimeType(media.getFile()).split("/")[1];

      return size + "  " + type.toUpperCase();
    } catch (Exception e) {
      ErrorLogger.log(e);
    }

    return "";
  }

  public void onMediaClicked(View view, Media media) {
    if (getView() != null) {
      getView().onMediaClicked(view, media);
    }
  }

  /**
   * @param list
   * @return the media grouped under type key 1, or null for a null list
   */
  public List<Media> getGroupedMedia(List<Media> list) {
    // Groups the list by type and keeps only the group under key 1; null comes back for a null
    // list or when no group has that key.
    return list != null ? loadInteractor.groupByType(list).get(1) : null;
  }

  public void requestExport(Media media, int position) {
    if (getView() != null) {
      getView().confirmExport(media, position);
    }
  }

  public void copyMedia(Media m) {
    // The single item is wrapped in a list for the batch copy; progress, count and failure come
    // back through onProgress, onCopied and onFailed.
    ArrayList<Media> list = new ArrayList<>();
    list.add(m);
    mediaOperations.copyMedia(this, list);
  }

  @Override
  public void onProgress(int progress, int total) {
    if (getView() != null) {
      getView().onExportProgress(progress, total);
    }
  }

  @Override
  public void onCopied(int n) {
    if (getView() != null) {
      getView().onExportFinished(n);
    }
  }

  @Override
  public void onFailed(Media media) {
    if (getView() != null) {
      getView().onExportFailed(media);
    }
  }
}
