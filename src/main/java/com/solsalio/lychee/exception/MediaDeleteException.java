/*
 * Checked exception for a failed media deletion that carries the Media item involved, so callers
 * know which item failed.
 */
package com.solsalio.lychee.exception;

import com.solsalio.lychee.gallery.model.Media;

public class MediaDeleteException extends Exception {

    private Media media;

    public MediaDeleteException(Media media){
        super("Error on deleting");
        this.media = media;
    }

    public Media getMedia(){
        return this.media;
    }
}
