package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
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
    private AllVideoActivity moveAll(int count, File gone) {
        AllVideoActivity all = openPicker();
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        if (gone != null) {
            gone.delete();
        }
        all.findViewById(R.id.btnMoveToAlbum).performClick();
        AppTestSupport.idle();
        return all;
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

    /** J11: two picked videos of the same name both land in the new album. */
    @Test
    public void moveKeepsBothVideosOfTheSameName() throws Exception {
        AppTestSupport.addVideo("Movies", "m.mp4");
        AppTestSupport.addVideo("DCIM", "m.mp4");
        moveAll(2, null);
        assertEquals(2, AppTestSupport.storage("Trip").list().length);
    }

    /** J11: a video that cannot be moved (its file went meanwhile) is reported, and the picker stays open. */
    @Test
    public void failedMoveIsReportedAndPickerStays() throws Exception {
        File clip = AppTestSupport.addVideo("Movies", "m.mp4");
        AllVideoActivity all = moveAll(1, clip);
        assertEquals("Some videos could not be moved.", ShadowToast.getTextOfLatestToast());
        assertFalse(all.isFinishing());
    }
}
