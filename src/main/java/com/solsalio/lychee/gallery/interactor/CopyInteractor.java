/*
 * Contract for copying a media list with callback progress and cancellation.
 */
package com.solsalio.lychee.gallery.interactor;

import com.solsalio.lychee.gallery.model.Media;

import java.util.List;

public interface CopyInteractor {

    void copyMedia(AsyncCopyInteractor.CopyCallback callback, List<Media> items);

    void cancel();

}
