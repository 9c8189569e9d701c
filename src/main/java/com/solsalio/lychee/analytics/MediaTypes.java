/*
 * Classifies a mime type by substring, returning the video or image value or
 * "NON-IDENTIFIABLE-TYPE" otherwise. A null argument throws.
 */
package com.solsalio.lychee.analytics;

public class MediaTypes {
    public static String getMediaType(String mimeType){

        if(mimeType.contains("mp4") || mimeType.contains("matroska") || mimeType.contains("3gpp")) {
            return AnalyticsEvents.video;
        } else if(mimeType.contains("jpg") || mimeType.contains("jpeg") || mimeType.contains("png") || mimeType.contains("gif")) {
            return AnalyticsEvents.image;
        }

        return "NON-IDENTIFIABLE-TYPE";
    }
}
