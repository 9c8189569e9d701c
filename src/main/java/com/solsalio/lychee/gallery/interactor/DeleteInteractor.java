/*
 * Contract for deleting a media list with callback progress and cancellation.
 */
package com.solsalio.lychee.gallery.interactor;

import com.solsalio.lychee.gallery.model.Media;

import java.util.List;

public interface DeleteInteractor {

    void deleteMedia(RxDeleteInteractor.DeleteCallback callback, List<Media> items);

    void cancel();
}
