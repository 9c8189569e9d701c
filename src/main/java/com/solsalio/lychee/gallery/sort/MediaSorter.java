package com.solsalio.lychee.gallery.sort;

import com.solsalio.lychee.gallery.model.HttpFile;
import com.solsalio.lychee.gallery.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Reorders a list for display so that the chosen item comes first and the others follow in a
 * cyclic order.
 */
public class MediaSorter {

    /**
     * 将选中的媒体文件排在所有媒体文件的第一位
     */
    public List<Media> putSelectedFirst(Media selectedMedia, List<Media> allMedia) {
        List<Media> restMedia = new ArrayList<>();
        List<Media> sortedMedia = new ArrayList<>();
        // A network file is not looked for in the list, so it is put in front of the whole list
        // and may then appear twice.
        if (selectedMedia instanceof HttpFile) {
            // 网络文件作为首位
            sortedMedia.add(selectedMedia);
            if (allMedia != null) {
                sortedMedia.addAll(allMedia);
            }
        } else {
            boolean isAdded = false;
            // Walks the list once, with the selected item and all later items first and then the
            // earlier ones, e.g. [a,b,S,c] gives [S,c,a,b]. If no file matches, or nothing is
            // selected, the result keeps the original order.
            for (Media media : allMedia) {
                if (!isAdded) {
                    if (selectedMedia != null && media.getFile().equals(selectedMedia.getFile())) {
                        sortedMedia.add(media);
                        isAdded = true;
                    } else {
                        // 选中文件之前的媒体文件
                        restMedia.add(media);
                    }
                } else {
                    sortedMedia.add(media);
                }
            }
            sortedMedia.addAll(restMedia);
        }
        return sortedMedia;
    }

}
