/*
 * Base class for gallery files that wraps a File with its last-modified time, a lazily computed
 * size in KB and a flagged state. These are written to a Parcel in a fixed order, and subclasses
 * append their own fields after them. createMedia chooses Video or Image from the MIME type of the
 * file extension and returns null for anything else. The static comparators sort newest or largest
 * first, and isAvailable consults download records.
 */
package com.solsalio.lychee.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.solsalio.lychee.download.model.DownloadFile;

import java.io.File;
import java.util.Comparator;

public abstract class Media implements Parcelable {

    private File file;
    private int sizeKb;
    private long lastModified;
    private boolean flagged = false;

    /**
     * The last-modified time is captured once here, so later changes to the file are not
     * reflected.
     */
    Media(File file) {
        this.file = file;
        this.lastModified = this.file.lastModified();
    }

    /**
     * Reads in the order writeToParcel writes: path, size, time, then the flag as a byte.
     */
    protected Media(Parcel in) {
        file = new File(in.readString());
        sizeKb = in.readInt();
        lastModified = in.readLong();
        flagged = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file.getAbsolutePath());
        dest.writeInt(sizeKb);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (flagged ? 1 : 0));
    }

    public File getFile() {
        return file;
    }

    public int getSizeKb() {
        // A size of 0 means not yet computed, so a file under 1 KB is measured again on each call.
        // A 5000-byte file gives 4 through integer division.
        if (sizeKb == 0) {
            sizeKb = Integer.parseInt(String.valueOf(file.length() / 1024));
        }
        return sizeKb;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public static String getMimeType(File file) {
        String extension = getExtension(file.getName());
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return null;
    }

    public static String getExtension(String path) {
        String ext = null;
        // Requiring index > 0 makes a name starting with a dot, such as ".nomedia", return null.
        // "a.JPG" yields "JPG", which getMimeType lowercases.
        int index = path.lastIndexOf('.');
        if (index > 0) {
            ext = path.substring(index + 1);
        }
        return ext;
    }

    public static Media createMedia(File file) {
        return Media.MediaFactory.create(file);
    }

    /**
     * Sorts newest first by last-modified time.
     */
    public static final Comparator<Media> dateComparator = new Comparator<Media>() {
        @Override
        public int compare(Media mediaA, Media mediaB) {
            Long dateA = new Long(mediaA.getLastModified());
            Long dateB = new Long(mediaB.getLastModified());
            if (dateA == dateB) return 0;
            return dateB.compareTo(dateA);
        }
    };

    public static final Comparator<Media> sizeComparator = new Comparator<Media>() {
        @Override
        public int compare(Media mediaA, Media mediaB) {
            Long sizeA = new Long(mediaA.getSizeKb());
            Long sizeB = new Long(mediaB.getSizeKb());
            if (sizeA == sizeB) return 0;
            return sizeB.compareTo(sizeA);
        }
    };

    /**
     * A null file returns false, and a file with no download record returns true. When a record
     * exists, the result is true only if its status is COMPLETE.
     */
    public static boolean isAvailable(File file) {
        if (file != null) {
            DownloadFile downloadFile = DownloadFile.findByFilePath(file.getAbsolutePath());
            if (downloadFile != null) {
                if (downloadFile.getmFileStatus() == DownloadFile.COMPLETE) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteFile() {
        return file.delete();
    }

    static class MediaFactory {
        static Media create(File file) {
            Media media = null;
            String type = Media.getMimeType(file);
            // Returns null for an unknown extension or for a MIME type that does not start with
            // video or image.
            if (type != null) {
                if (type.startsWith("video")) {
                    media = new Video(file);
                } else if (type.startsWith("image")) {
                    media = new Image(file);
                }
            }
            return media;
        }
    }
}
