/*
 * Video media with an extra duration field, which is 0 when built from a File. The duration is
 * appended after the Media fields in the parcel and read back from the same position.
 */
package com.solsalio.lychee.gallery.model;

import android.os.Parcel;

import java.io.File;

public class Video extends Media {
    private long duration = 0;

    Video(File filename) {
        super(filename);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    // Parcelling part
    protected Video(Parcel in) {
        super(in);
        duration = in.readLong();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
