/*
 * Sorts files into six broad kinds using tables of MIME types and file extensions that are built
 * once, when the enum class loads. The two static blocks run in textual order: the first fills the
 * MIME and extension maps, and the second indexes every constant by its numeric code.
 * fromExtension looks up the extension table and falls back to UNKNOWN. The MIME table's contents
 * depend on the running Android API level, because some entries are added only on newer releases.
 */
package com.solsalio.lychee.util;

import android.os.Build;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Each constant carries a distinct code from 0 to 5 in declaration order, which typesByCode maps
 * back to the constant.
 */
public enum FileType {
    VIDEO(0),
    IMAGE(1),
    AUDIO(2),
    ARCHIVE(3),
    DOCUMENT(4),
    UNKNOWN(5);

    /**
     * Keys are full MIME strings, matched exactly and case-sensitively by HashMap. Putting the
     * same key again replaces its value, so each key holds one mapping.
     */
    private static HashMap<String, FileType> mimeTypes = new HashMap<String, FileType>();
    /**
     * Extension keys are stored without a leading dot and in lower case, so ".jpg" or "JPG" finds
     * nothing.
     */
    private static HashMap<String, FileType> extensionTypes;
    /**
     * Set once by the constructor; it is the key used in typesByCode.
     */
    private int code;

    static {
        //image type
        mimeTypes.put("image/gif", FileType.IMAGE);
        mimeTypes.put("image/jpg", FileType.IMAGE);
        mimeTypes.put("image/jpeg", FileType.IMAGE);
        mimeTypes.put("image/png", FileType.IMAGE);
        mimeTypes.put("image/bmp", FileType.IMAGE);
        mimeTypes.put("image/x-bmp", FileType.IMAGE);
        mimeTypes.put("image/bitmap", FileType.IMAGE);
        mimeTypes.put("image/x-bitmap", FileType.IMAGE);
        mimeTypes.put("image/vnd.microsoft.icon", FileType.IMAGE);
        mimeTypes.put("image/ico", FileType.IMAGE);
        //video type
        mimeTypes.put("video/mp4", FileType.VIDEO);
        mimeTypes.put("video/3gp", FileType.VIDEO);
        mimeTypes.put("video/3gpp", FileType.VIDEO);
        mimeTypes.put("video/mpg", FileType.VIDEO);
        // HONEYCOMB_MR1 is API level 12, so on older devices these audio MIME types stay unmapped.
        // They sit among the video entries but map to AUDIO.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            mimeTypes.put("audio/aac", FileType.AUDIO);
            mimeTypes.put("audio/flac", FileType.AUDIO);
            mimeTypes.put("applicatoin/x-flac", FileType.AUDIO);
        }
        // ICE_CREAM_SANDWICH is API level 14; below it the Matroska video type is not mapped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mimeTypes.put("video/x-matroska", FileType.VIDEO);
        }
        //audio type
        mimeTypes.put("audio/mpg", FileType.AUDIO);
        mimeTypes.put("audio/mpeg", FileType.AUDIO);
        mimeTypes.put("audio/x-wav", FileType.AUDIO);
        mimeTypes.put("audio/mpeg3", FileType.AUDIO);
        mimeTypes.put("audio/x-mpeg3", FileType.AUDIO);
        mimeTypes.put("audio/x-wav", FileType.AUDIO);
        mimeTypes.put("audio/mp3", FileType.AUDIO);
        mimeTypes.put("audio/mp4a-latm", FileType.AUDIO);
        mimeTypes.put("audio/mp4a", FileType.AUDIO);
        mimeTypes.put("audio/ogg", FileType.AUDIO);
        mimeTypes.put("application/ogg", FileType.AUDIO);
        mimeTypes.put("audio/x-aiff", FileType.AUDIO);
        mimeTypes.put("audio/aiff", FileType.AUDIO);
        //document type
        mimeTypes.put("application/pdf", FileType.DOCUMENT);
        mimeTypes.put("application/x-pdf", FileType.DOCUMENT);
        mimeTypes.put("application/acrobat", FileType.DOCUMENT);
        mimeTypes.put("applications/vnd.pdf", FileType.DOCUMENT);
        mimeTypes.put("text/pdf", FileType.DOCUMENT);
        mimeTypes.put("text/x-pdf", FileType.DOCUMENT);
        mimeTypes.put("text/html", FileType.DOCUMENT);
        mimeTypes.put("text/plain", FileType.DOCUMENT);
        mimeTypes.put("application/msword", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-excel", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-powerpoint", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-word.document.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-word.template.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-excel.sheet.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-excel.template.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-excel.addin.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-excel.sheet.binary.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.template", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-powerpoint.addin.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-powerpoint.template.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", FileType.DOCUMENT);
        mimeTypes.put("text/plain", FileType.DOCUMENT);
        mimeTypes.put("text/plain", FileType.DOCUMENT);
        mimeTypes.put("text/plain", FileType.DOCUMENT);
        mimeTypes.put("text/plain", FileType.DOCUMENT);
        mimeTypes.put("text/plain", FileType.DOCUMENT);
        //archive type
        mimeTypes.put("application/zip", FileType.ARCHIVE);
        // The Android package-archive MIME type is given DOCUMENT here, so zip is the only MIME
        // key that yields ARCHIVE.
        mimeTypes.put("application/vnd.android.package-archive", FileType.DOCUMENT);

        //image
        extensionTypes = new HashMap<String, FileType>();
        // Several keys in this table are MIME subtype names such as x-wav, mpeg3 or mp4a-latm
        // rather than file suffixes, so passing such a subtype string to fromExtension also
        // resolves.
        extensionTypes.put("gif", FileType.IMAGE);
        extensionTypes.put("jpg", FileType.IMAGE);
        extensionTypes.put("jpeg", FileType.IMAGE);
        extensionTypes.put("png", FileType.IMAGE);
        extensionTypes.put("png", FileType.IMAGE);
        //video type
        extensionTypes.put("mp4", FileType.VIDEO);
        extensionTypes.put("3gp", FileType.VIDEO);
        extensionTypes.put("mpg", FileType.VIDEO);
        //audio type
        extensionTypes.put("aac", FileType.AUDIO);
        extensionTypes.put("flac", FileType.AUDIO);
        extensionTypes.put("x-flac", FileType.AUDIO);
        extensionTypes.put("wav", FileType.AUDIO);
        extensionTypes.put("aiff", FileType.AUDIO);
        extensionTypes.put("mp3", FileType.AUDIO);
        extensionTypes.put("mpeg", FileType.AUDIO);
        extensionTypes.put("x-wav", FileType.AUDIO);
        extensionTypes.put("mpeg3", FileType.AUDIO);
        extensionTypes.put("x-mpeg3", FileType.AUDIO);
        extensionTypes.put("mp4a-latm", FileType.AUDIO);
        extensionTypes.put("mp4a", FileType.AUDIO);
        extensionTypes.put("m4a", FileType.AUDIO);
        extensionTypes.put("ogg", FileType.AUDIO);
        extensionTypes.put("x-aiff", FileType.AUDIO);
        //documents type
        extensionTypes.put("pdf", FileType.DOCUMENT);
        extensionTypes.put("doc", FileType.DOCUMENT);
        extensionTypes.put("docx", FileType.DOCUMENT);
        extensionTypes.put("xls", FileType.DOCUMENT);
        extensionTypes.put("xlsx", FileType.DOCUMENT);
        extensionTypes.put("ppt", FileType.DOCUMENT);
        extensionTypes.put("pptx", FileType.DOCUMENT);
        extensionTypes.put("txt", FileType.DOCUMENT);
        // xml and html count as DOCUMENT, the same kind as office files.
        extensionTypes.put("xml", FileType.DOCUMENT);
        extensionTypes.put("html", FileType.DOCUMENT);
        extensionTypes.put("dotx", FileType.DOCUMENT);
        extensionTypes.put("docm", FileType.DOCUMENT);
        extensionTypes.put("dotm", FileType.DOCUMENT);
        extensionTypes.put("xlt", FileType.DOCUMENT);
        extensionTypes.put("xla", FileType.DOCUMENT);
        extensionTypes.put("xltx", FileType.DOCUMENT);
        extensionTypes.put("xlsm", FileType.DOCUMENT);
        extensionTypes.put("xltm", FileType.DOCUMENT);
        extensionTypes.put("xlam", FileType.DOCUMENT);
        extensionTypes.put("xlsb", FileType.DOCUMENT);
        extensionTypes.put("pot", FileType.DOCUMENT);
        extensionTypes.put("xlsb", FileType.DOCUMENT);
        extensionTypes.put("pps", FileType.DOCUMENT);
        extensionTypes.put("ppa", FileType.DOCUMENT);
        extensionTypes.put("pptx", FileType.DOCUMENT);
        extensionTypes.put("potx", FileType.DOCUMENT);
        extensionTypes.put("ppsx", FileType.DOCUMENT);
        extensionTypes.put("ppam", FileType.DOCUMENT);
        extensionTypes.put("pptm", FileType.DOCUMENT);
        extensionTypes.put("potm", FileType.DOCUMENT);
        extensionTypes.put("ppsm", FileType.DOCUMENT);
        //archive
        extensionTypes.put("zip", FileType.ARCHIVE);
        extensionTypes.put("rar", FileType.ARCHIVE);
    }

    /**
     * Java runs static initializers in textual order, so the next block fills this map after the
     * tables above. Once the class has loaded, it holds one entry per constant, six in all.
     */
    private static final Map<Integer, FileType> typesByCode = new HashMap<Integer, FileType>();

    static {
        // EnumSet.allOf walks the constants in declaration order, and because the codes are
        // distinct no entry is overwritten.
        for (FileType type : EnumSet.allOf(FileType.class)) {
            typesByCode.put(type.code, type);
        }
    }

    /**
     * Enum constants are built before any static field of the enum, so the constructor must not
     * read mimeTypes, extensionTypes or typesByCode, which are still null at that point.
     */
    FileType(final int code) {
        this.code = code;
    }

    // Looks up the type for a file extension, UNKNOWN if it is not mapped
    public static FileType fromExtension(String extension) {
        // HashMap allows a null key, so a null extension returns null here and becomes UNKNOWN
        // instead of throwing. "mp4" gives VIDEO, while "MP4" gives UNKNOWN.
        FileType type = extensionTypes.get(extension);
        if (type != null) {
            return type;
        } else {
            return FileType.UNKNOWN;
        }
    }

}
