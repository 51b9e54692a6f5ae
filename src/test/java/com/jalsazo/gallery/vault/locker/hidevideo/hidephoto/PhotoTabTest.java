package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.AllImageActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** J9-J13 on the Photos tab (PhotoFragment), and the file rules the album moves rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTabTest extends AlbumsTabCases {

    public PhotoTabTest() {
        super(false);
    }

    /** J11's picker on a device with no photos: the scan ends in an empty grid, and Move asks for a selection. */
    @Test
    public void pickerWithNoPhotosShowsEmptyGrid() {
        AllImageActivity pick = pick();
        GridView grid = pick.findViewById(R.id.grid_view_image_select);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, pick.findViewById(R.id.progress_bar_image_select).getVisibility());
        pick.findViewById(R.id.btnMoveToAlbum).performClick();
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
    }

    /** J11's picker with storage refused: Move asks for a selection. */
    @Test
    public void pickerWithStorageRefusedAsksForSelection() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AllImageActivity pick = pick();
        AppTestSupport.answerPermissionRequest(pick, false);
        pick.findViewById(R.id.btnMoveToAlbum).performClick();
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
    }

    /** J11's Move with two picked photos of one name: one moves, the other stays where it is, and no success shows. */
    @Test
    public void moveKeepsPhotoWhoseNameIsTaken() throws IOException {
        File alps = AppTestSupport.addPhoto("DCIM/Alps", "p.jpg", Color.RED);
        File beach = AppTestSupport.addPhoto("Pictures/Beach", "p.jpg", Color.BLUE);
        AllImageActivity pick = pick();
        GridView grid = pick.findViewById(R.id.grid_view_image_select);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        pick.findViewById(R.id.btnMoveToAlbum).performClick();
        AppTestSupport.idle();
        assertEquals("Some photos could not be moved.", ShadowToast.getTextOfLatestToast());
        assertTrue(alps.exists() != beach.exists());
        assertTrue(AppTestSupport.storage("Trip/p.jpg").isFile());
    }

    /** The photo picker that "+" opens for the album Trip. */
    private static AllImageActivity pick() {
        return Robolectric.buildActivity(AllImageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AllImageActivity.class).putExtra("albumPath", AppTestSupport.storage("Trip").getPath() + "/")).setup().get();
    }

    /** Album details and pickers show sizes in 1024 steps, truncated, gigabytes with one decimal; 0 shows nothing. */
    @Test
    public void sizeTextSteps() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("", FileUtils.formatFileSize(c, 0));
        assertEquals("1023 B", FileUtils.formatFileSize(c, 1023));
        assertEquals("1 KB", FileUtils.formatFileSize(c, 2047));
        assertEquals("1023 KB", FileUtils.formatFileSize(c, 1048575));
        assertEquals("1 MB", FileUtils.formatFileSize(c, 1572864));
        assertEquals("1.5 GB", FileUtils.formatFileSize(c, 1610612736L));
    }

    /** copy keeps the source, moveFile leaves only the target; either one into a missing folder fails, losing nothing. */
    @Test
    public void copyAndMoveKeepContent() throws IOException {
        byte[] bytes = {1, 2, 3, 4, 5};
        File source = AppTestSupport.storage("DCIM/Alps/a1.jpg");
        source.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(bytes);
        }
        File target = AppTestSupport.storage("Trip");
        target.mkdirs();
        File missing = AppTestSupport.storage("Missing/a1.jpg");

        File copied = FileUtils.copy(source, new File(target, "copy.jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(copied.toPath()));
        assertTrue(source.isFile());
        try {
            FileUtils.copy(source, missing);
            fail("a copy into a missing folder must fail");
        } catch (Exception e) {
            assertEquals("Error copying a1.jpg", e.getMessage());
        }

        File moved = FileUtils.moveFile(source, new File(target, "a1.jpg"));
        assertFalse(source.exists());
        assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
        try {
            FileUtils.moveFile(moved, missing);
            fail("a move into a missing folder must fail");
        } catch (Exception e) {
            assertArrayEquals(bytes, Files.readAllBytes(moved.toPath()));
        }
    }
}
