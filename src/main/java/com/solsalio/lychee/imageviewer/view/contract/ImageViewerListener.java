/*
 * Callbacks that a view offers to the image viewer's logic: delete and export confirmations,
 * export progress and results, menu and tap events, landscape display, the deleted result, and the
 * Context the logic works in. Export reports come as a done-of-total count, one failure call per
 * item and a final count.
 */
package com.solsalio.lychee.imageviewer.view.contract;

import android.content.Context;
import android.view.View;

import com.solsalio.lychee.gallery.model.Media;

import java.util.List;
import java.util.Map;

public interface ImageViewerListener {
    Context getContext();
    void confirmDelete(Media media, int position);
    void onMediaLoaded(Map<Integer, List<Media>> mediaMap);
    void onExportProgress(int done, int total);
    void onExportFailed(Media media);
    void onExportFinished(int count);
    void onMediaMenuClicked(Media media, View view, int position);
    void confirmExport(Media media, int position);
    void onMediaClicked(View v, Media media);
    void showLandscape();
    void setDeletedResult();

}
