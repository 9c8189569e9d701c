/*
 * Media subclass that also carries a URL. Its parcel form is the Media fields followed by the URL
 * string, and its CREATOR rebuilds an HttpFile from that layout.
 */
package com.solsalio.lychee.gallery.model;

import android.os.Parcel;

import java.io.File;

/**
 * A http file object
 */
public class HttpFile extends Media {

    private String url;

    public HttpFile(File file) {
        super(file);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String mUrl) {
        this.url = mUrl;
    }

    // Parcelling part
    public HttpFile(Parcel in) {
        super(in);
        // The URL is read after the Media fields, matching the order in which writeToParcel writes
        // them.
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public HttpFile createFromParcel(Parcel in) {
            return new HttpFile(in);
        }

        @Override
        public HttpFile[] newArray(int size) {
            return new HttpFile[size];
        }
    };
}
