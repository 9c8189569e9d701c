/*
 * Image media with no fields beyond Media. MediaFactory creates it for image MIME types, and its
 * CREATOR unparcels it through the Media constructor.
 */
package com.solsalio.lychee.gallery.model;

import android.os.Parcel;

import java.io.File;

public class Image extends Media {
    Image(File file) {
        super(file);
    }

    // Parcelling part
    protected Image(Parcel in) {
        super(in);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
