/*
 * Runs the shared album-tab cases from AlbumsTabCases with the flag true, and adds one test of the
 * picker reloading when MediaStore changes.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.ContentObserver;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The Videos tab (VideoAlbumFragment); below, its "+" video picker (AllVideoActivity). */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest extends AlbumsTabCases {

    public VideoTabTest() {
        super(true);
    }

    /** A MediaStore change reloads the picker; the grid's list changes on the UI thread, not while it draws. */
    @Test
    public void reloadRefillsTheGridOnTheUiThread() throws Exception {
        AppTestSupport.addVideo("Movies", "m.mp4");
        Activity all = picker();
        GridView grid = all.findViewById(R.id.grid_view_image_select);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        AppTestSupport.addVideo("Movies", "n.mp4");
        // Fires the picker's ContentObserver directly and waits for its loader thread to end. The
        // grid still counts one, since the new list reaches the adapter only through the UI
        // thread, where waitFor then lets the count become two.
        ReflectionHelpers.<ContentObserver>getField(all, "observer").onChange(false);
        ReflectionHelpers.<Thread>getField(all, "loaderThread").join();
        assertEquals(1, grid.getAdapter().getCount());
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
    }
}
