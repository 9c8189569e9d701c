/*
 * Checks that FileType.fromExtension sorts sample extensions into VIDEO, IMAGE and ARCHIVE, and
 * that an unlisted extension gives UNKNOWN.
 */
package com.solsalio.lychee.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTypeTest {

    @Test
    public void extensionsMapToTheKindsThatDownloadsAndTheGalleryShow() {
        assertEquals(FileType.VIDEO, FileType.fromExtension("mp4"));
        assertEquals(FileType.IMAGE, FileType.fromExtension("jpg"));
        assertEquals(FileType.ARCHIVE, FileType.fromExtension("zip"));
        assertEquals(FileType.UNKNOWN, FileType.fromExtension("xyz"));
    }
}
