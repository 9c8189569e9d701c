package com.solsalio.lychee.imageviewer.view.contract;

import android.content.Context;
import android.view.View;

import com.solsalio.lychee.gallery.model.Media;

import java.util.List;
import java.util.Map;

public interface ImageViewerListener {
    Context getContext();
    void onMediaSelected(Media media, int position);
    void onMediaLoaded(Map<Integer, List<Media>> mediaMap);
    void onPageChanged(int page, int totalPages);
    void onMediaDeleted(Media media);
    void onItemRemoved(int position);
    void onMediaMenuClicked(Media media, View view, int position);
    void onMediaPositionUpdated(Media media, int position);
    void onMediaClicked(View v, Media media);
    void showEmptyState();
    void hideLoading();

}
