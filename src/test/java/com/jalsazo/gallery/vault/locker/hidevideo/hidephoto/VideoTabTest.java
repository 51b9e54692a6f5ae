package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.AllVideoActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** J9-J13 on the Videos tab (VideoAlbumFragment); below, J11's video picker (AllVideoActivity). */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest extends AlbumsTabCases {

    private ActivityController<AllVideoActivity> picker;
    private GridView grid;

    public VideoTabTest() {
        super(true);
    }

    @After
    public void leavePicker() {
        if (picker != null) {
            picker.pause().stop().destroy();
        }
    }

    /** J11: the Videos tab's "+" with the name Trip; the picker it starts. */
    private AllVideoActivity openPicker() {
        MainActivity main = AppTestSupport.launchAllowingStorage(true);
        MainActivity.btnAddAlbum.performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit1)).setText("Trip");
        name.findViewById(R.id.btnDoneAlbum).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        picker = Robolectric.buildActivity(AllVideoActivity.class, pick).setup();
        grid = picker.get().findViewById(R.id.grid_view_image_select);
        return picker.get();
    }

    /** The picker listing count videos, all of them picked, and Move tapped. */
    private AllVideoActivity moveAll(int count) {
        AllVideoActivity all = openPicker();
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        all.findViewById(R.id.btnMoveToAlbum).performClick();
        AppTestSupport.idle();
        return all;
    }

    /** J11 with no videos on the device: the picker ends its spinner on an empty grid. */
    @Test
    public void pickerWithNoVideosShowsEmptyGrid() {
        openPicker();
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, picker.get().findViewById(R.id.progress_bar_image_select).getVisibility());
    }

    /** J11 refused: storage refused in the picker, so nothing is listed; Move asks for a pick instead of crashing. */
    @Test
    public void moveBeforeAnyListAsksForAPick() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AllVideoActivity all = openPicker();
        AppTestSupport.answerPermissionRequest(all, false);
        all.findViewById(R.id.btnMoveToAlbum).performClick();
        assertEquals("Select Video.", ShadowToast.getTextOfLatestToast());
    }

    /** J11: a MediaStore change reloads the picker; the grid's list changes on the UI thread, not while it draws. */
    @Test
    public void reloadRefillsTheGridOnTheUiThread() throws Exception {
        AppTestSupport.addVideo("Movies", "m.mp4");
        AllVideoActivity all = openPicker();
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        AppTestSupport.addVideo("Movies", "n.mp4");
        ReflectionHelpers.<ContentObserver>getField(all, "observer").onChange(false);
        ReflectionHelpers.<Thread>getField(all, "loaderThread").join();
        assertEquals(1, grid.getAdapter().getCount());
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
    }

    /** J11: of two picked videos of one name, one moves; the other is not written over it, and that is said. */
    @Test
    public void moveKeepsVideoWhoseNameIsTaken() throws Exception {
        File movies = AppTestSupport.addVideo("Movies", "m.mp4");
        File dcim = AppTestSupport.addVideo("DCIM", "m.mp4");
        moveAll(2);
        assertEquals("Some videos could not be moved.", ShadowToast.getTextOfLatestToast());
        assertTrue(movies.exists() != dcim.exists());
        assertTrue(AppTestSupport.storage("Trip/m.mp4").isFile());
    }
}
