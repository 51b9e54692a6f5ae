/*
 * Runs the album cases inherited from AlbumsTabCases under Robolectric and adds two checks on
 * FileUtils. The first covers the size text it formats. The second covers how copy and moveFile
 * treat file content, both on success and when the target folder is missing.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** The Photos tab (PhotoFragment), and the file rules the album moves rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTabTest extends AlbumsTabCases {

    /**
     * The false flag goes to AlbumsTabCases unchanged, and every inherited case runs with it.
     */
    public PhotoTabTest() {
        super(false);
    }

    /** Album details and pickers show sizes in 1024 steps, truncated, gigabytes with one decimal; 0 shows nothing. */
    @Test
    public void sizeTextSteps() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("", FileUtils.formatFileSize(c, 0));
        assertEquals("1023 B", FileUtils.formatFileSize(c, 1023));
        // 2047 bytes is 1024 + 1023, about 1.999 KB, and it is cut down to 1 KB rather than
        // rounded up to 2.
        assertEquals("1 KB", FileUtils.formatFileSize(c, 2047));
        // 1048575 is one byte short of 1024 × 1024, so it stays in kilobytes and truncates to 1023
        // KB.
        assertEquals("1023 KB", FileUtils.formatFileSize(c, 1048575));
        // 1572864 is 1.5 × 1048576, yet it shows "1 MB". Only the gigabyte case keeps a decimal:
        // 1610612736 is 1.5 × 2^30 and shows "1.5 GB".
        assertEquals("1 MB", FileUtils.formatFileSize(c, 1572864));
        assertEquals("1.5 GB", FileUtils.formatFileSize(c, 1610612736L));
    }

    /** copy keeps the source, moveFile leaves only the target; either one into a missing folder fails, losing nothing. */
    @Test
    public void copyAndMoveKeepContent() throws IOException {
        byte[] bytes = {1, 2, 3, 4, 5};
        File source = AppTestSupport.storage("DCIM/Alps/a1.jpg");
        // The parent folder is made before writing, so the FileOutputStream can open the file.
        source.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(bytes);
        }
        File target = AppTestSupport.storage("Trip");
        target.mkdirs();
        // No folder "Missing" is ever created, so every write into this path has to fail.
        File missing = AppTestSupport.storage("Missing/a1.jpg");

        // copy returns the target File, and its bytes are read back to compare with the source.
        File copied = FileUtils.copy(source, new File(target, "copy.jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(copied.toPath()));
        assertTrue(source.isFile());
        try {
            FileUtils.copy(source, missing);
            fail("a copy into a missing folder must fail");
        } catch (Exception e) {
            // The failure message carries the source's file name, not the target path.
            assertEquals("Error copying a1.jpg", e.getMessage());
        }

        File moved = FileUtils.moveFile(source, new File(target, "a1.jpg"));
        assertFalse(source.exists());
        assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
        try {
            FileUtils.moveFile(moved, missing);
            fail("a move into a missing folder must fail");
        } catch (Exception e) {
            // After the failed move the earlier target still holds all five bytes, so the failure
            // removed nothing.
            assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
        }
    }
}
