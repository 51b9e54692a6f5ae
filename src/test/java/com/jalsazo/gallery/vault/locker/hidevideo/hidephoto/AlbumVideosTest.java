/*
 * Drives InnerVideoSelectActivity through the same launch path as the photo tests, but from the
 * Videos tab. Each test starts from a Clips album of three videos and a Movies album of one. open
 * launches the main screen, taps an album and builds the album screen through an
 * ActivityController. The screen is kept so it can be paused, stopped and destroyed before the
 * next screen is built and after each test. Checks cover grid order and selection, files on disk,
 * MediaStore video rows and stored preferences.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerVideoSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.VideoEditor;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The Videos tab: an album's videos in InnerVideoSelectActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideosTest {

    private ActivityController<InnerVideoSelectActivity> screen;
    private InnerVideoSelectActivity album;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpDevice();
        AppTestSupport.addVideo("Clips", "b.mp4").setLastModified(3_000_000_000L);
        AppTestSupport.addVideo("Clips", "C.mp4").setLastModified(1_000_000_000L);
        // As with the photos, name order is a, b, C, date order is C, a, b, and insertion order is
        // b, C, a.
        AppTestSupport.addVideo("Clips", "a.mp4").setLastModified(2_000_000_000L);
        // A second album, used as the target of move and copy.
        AppTestSupport.addVideo("Movies", "film.mp4");
    }

    @After
    public void leave() {
        // Ends the current screen's lifecycle so that no earlier screen stays resumed while a
        // later one is tested.
        screen.pause().stop().destroy();
    }

    /** The album in the stored order (name, A to Z); the sort dialog reorders it and the choice is kept. */
    @Test
    public void albumShowsItsVideosInSavedOrderAndSorts() {
        open("Clips");
        assertEquals("Clips", AppTestSupport.text(album, R.id.toolbarTitle));
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "C.mp4"), shown());
        album.findViewById(R.id.btnSortImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the stored default order, ascending, already checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.ascending)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.lastmodified)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.descending)).setChecked(true);
        dialog.findViewById(R.id.btnSelectSort).performClick();
        grid = album.findViewById(R.id.grid_view_image_select);
        // Last modified descending: b at 3e9, a at 2e9, C at 1e9.
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "C.mp4"), shown());
        assertEquals("Last modifyDate", PhotoPrefs.getPref(album, "Nameofsorting"));
        assertEquals("Desending", PhotoPrefs.getPref(album, "Typeofsorting"));
        // The reopened screen keeps the choice, because it comes from the stored preferences.
        open("Clips");
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "C.mp4"), shown());
    }

    /** A tap opens VideoEditor on the album's list at that video. */
    @Test
    public void tapOpensPlayerAtThatVideo() {
        open("Clips");
        // In the default order, tile 2 is C.mp4, so the player shows 3/3.
        tile(2).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppTestSupport.storage("Clips/C.mp4").getPath(), intent.getStringExtra("imagePath"));
        VideoEditor player = Robolectric.buildActivity(VideoEditor.class, intent).setup().get();
        assertEquals("3/3", AppTestSupport.text(player, R.id.txtCurrentImageNo));
    }

    /** Long-press selects and shows the action bar, taps toggle, select-all / clear-all; leaving drops the selection. */
    @Test
    public void longPressSelectsTapTogglesAndSelectAllClears() {
        open("Clips");
        // The selection made here is on a screen that the next open tears down.
        tile(1).performLongClick();
        open("Clips");
        View bar = album.findViewById(R.id.linearLayout6);
        assertTrue(tile(0).performLongClick());
        assertEquals(View.VISIBLE, bar.getVisibility());
        tile(1).performClick();
        tile(0).performClick();
        // Had b stayed selected from the old screen, tapping tile 1 would have cleared it, so this
        // result shows that nothing carried over.
        assertEquals(Arrays.asList(false, true, false), selected());
        assertEquals(null, shadowOf(album).getNextStartedActivity());
        album.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(Arrays.asList(true, true, true), selected());
        album.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(Arrays.asList(false, false, false), selected());
        assertEquals(View.GONE, bar.getVisibility());
        tile(2).performClick();
        assertEquals(VideoEditor.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hidden videos go to the vault's video folder, originals and rows go, oldPath keeps their paths. */
    @Test
    public void hideMovesSelectedIntoVaultAndKeepsOldPaths() {
        open("Clips");
        tile(0).performLongClick();
        // This selects a and C, leaving b unselected.
        tile(2).performClick();
        album.findViewById(R.id.btnLockImage).performClick();
        AppTestSupport.idle();

        for (String name : new String[]{"a.mp4", "C.mp4"}) {
            assertTrue(AppTestSupport.storage(".PhotoGallery1/video/" + name).isFile());
            assertFalse(AppTestSupport.storage("Clips/" + name).exists());
        }
        assertEquals(Arrays.asList(path("b.mp4")), rows("Clips"));
        // oldPath lists the hidden videos in grid order.
        assertEquals(Arrays.asList(path("a.mp4"), path("C.mp4")), new PreferenceHelper(album).getStringList("oldPath"));
        assertEquals(Arrays.asList("b.mp4"), shown());
        assertEquals(View.GONE, album.findViewById(R.id.linearLayout6).getVisibility());
        tile(0).performClick();
        assertEquals(VideoEditor.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    /** A video named like one already in the vault is not written over it: it stays in its album, and that is said. */
    @Test
    public void hideKeepsVaultVideoOfTheSameName() throws Exception {
        File locked = AppTestSupport.storage(".PhotoGallery1/video/C.mp4");
        locked.getParentFile().mkdirs();
        // A one-byte vault file, so a length still equal to 1 later proves it was not written
        // over.
        Files.write(locked.toPath(), new byte[]{7});
        open("Clips");
        album.findViewById(R.id.btnSelectAll).performClick();
        album.findViewById(R.id.btnLockImage).performClick();
        AppTestSupport.idle();
        assertEquals("Some videos could not be hidden.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, locked.length());
        assertEquals(Arrays.asList("C.mp4"), shown());
        assertEquals(Arrays.asList(path("C.mp4")), rows("Clips"));
        // The videos whose names were free in the vault were still hidden.
        assertTrue(AppTestSupport.storage(".PhotoGallery1/video/b.mp4").isFile());
    }

    /** Delete asks first; refused with nothing selected. */
    @Test
    public void deleteSelectedAfterConfirm() {
        open("Clips");
        album.findViewById(R.id.delete_ic).performClick();
        // With nothing selected, delete shows a toast and opens no dialog.
        assertEquals("Select Video.", ShadowToast.getTextOfLatestToast());
        // Tile 1 is b.mp4.
        tile(1).performLongClick();
        album.findViewById(R.id.delete_ic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btncanceldelete).performClick();
        assertTrue(AppTestSupport.storage("Clips/b.mp4").exists());
        album.findViewById(R.id.delete_ic).performClick();
        AppTestSupport.confirm();

        assertFalse(AppTestSupport.storage("Clips/b.mp4").exists());
        assertEquals(Arrays.asList(path("a.mp4"), path("C.mp4")), rows("Clips"));
        assertEquals(Arrays.asList("a.mp4", "C.mp4"), shown());
    }

    /** Rename the one selected video; refused for two selected and for an empty name. */
    @Test
    public void renameTheOneSelectedVideo() {
        open("Clips");
        tile(0).performLongClick();
        tile(1).performClick();
        album.findViewById(R.id.rename_ic).performClick();
        assertEquals("Select single Video.", ShadowToast.getTextOfLatestToast());
        // Tapping tile 0 deselects a, leaving only b.mp4 selected, which the dialog then shows.
        tile(0).performClick();
        album.findViewById(R.id.rename_ic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit1);
        assertEquals("b.mp4", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.btnDoneRename).performClick();
        // An empty name keeps the dialog open.
        assertTrue(dialog.isShowing());
        name.setText("z.mp4");
        dialog.findViewById(R.id.btnDoneRename).performClick();

        assertFalse(AppTestSupport.storage("Clips/b.mp4").exists());
        assertTrue(AppTestSupport.storage("Clips/z.mp4").isFile());
        assertEquals(Arrays.asList(path("a.mp4"), path("C.mp4"), path("z.mp4")), rows("Clips"));
        assertEquals(Arrays.asList("a.mp4", "C.mp4", "z.mp4"), shown());
    }

    /** A name the file system refuses, or one already taken, keeps every video and the dialog open. */
    @Test
    public void renameToUnusableNameKeepsTheVideos() {
        open("Clips");
        tile(0).performLongClick();
        album.findViewById(R.id.rename_ic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One name contains a path separator and the other is already taken by b.mp4; neither may
        // close the dialog.
        for (String typed : new String[]{"x/z.mp4", "b.mp4"}) {
            ((EditText) dialog.findViewById(R.id.edit1)).setText(typed);
            dialog.findViewById(R.id.btnDoneRename).performClick();
            assertTrue(dialog.isShowing());
        }
        assertEquals(Arrays.asList(path("a.mp4"), path("b.mp4"), path("C.mp4")), rows("Clips"));
        // Both the selected a and the existing b are still present, so nothing was lost or written
        // over.
        assertTrue(new File(path("a.mp4")).isFile() && new File(path("b.mp4")).isFile());
    }

    /** Move takes the sources away (from the grid too), copy keeps them; the target album opens in the player. */
    @Test
    public void moveAndCopySelectedToAnotherAlbum() {
        open("Clips");
        tile(0).performLongClick();
        Dialog contents = AppTestSupport.pasteInto(album, R.id.move_ic, "Movies");
        assertFalse(AppTestSupport.storage("Clips/a.mp4").exists());
        assertTrue(AppTestSupport.storage("Movies/a.mp4").isFile());
        // Only the moved video loses its row in Clips.
        assertEquals(Arrays.asList(path("b.mp4"), path("C.mp4")), rows("Clips"));
        contents.findViewById(R.id.btnBack).performClick();
        assertEquals(Arrays.asList("b.mp4", "C.mp4"), shown());

        tile(0).performLongClick();
        contents = AppTestSupport.pasteInto(album, R.id.copy_ic, "Movies");
        assertTrue(AppTestSupport.storage("Clips/b.mp4").isFile());
        List<String> movies = rows("Movies");
        assertEquals(3, movies.size());
        // The copy gets a numeric prefix before the source name, and digits sort before letters,
        // so it is the first Movies row.
        assertTrue(movies.get(0), movies.get(0).matches(".*/Movies/[0-9]+b\\.mp4") && new File(movies.get(0)).isFile());

        ((GridView) contents.findViewById(R.id.albumGridView)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), intent.getComponent().getClassName());
        // The player receives the size of the Movies album, now three videos.
        assertEquals(3, intent.getIntExtra("totalimage", 0));
        assertTrue(intent.getStringExtra("imagePath").startsWith(AppTestSupport.storage("Movies").getPath()));
    }

    /** With the app restarted on the album screen (no main screen made yet): Move still opens the album picker. */
    @Test
    public void moveAfterRestartOnTheAlbumScreen() {
        open("Clips");
        // The static ad manager is cleared after the album screen is built, as if the screen had
        // been restored without a main screen.
        MainActivity.adManager = null;
        tile(0).performLongClick();
        album.findViewById(R.id.move_ic).performClick();
        assertEquals("Select Video Album", AppTestSupport.text(ShadowDialog.getLatestDialog(), R.id.toolbarTitle));
    }

    /** A video moved into an album holding one of the same name does not write over it: it stays, and that is said. */
    @Test
    public void moveKeepsTargetVideoOfTheSameName() throws Exception {
        File there = AppTestSupport.addVideo("Movies", "C.mp4");
        // The target's C.mp4 is cut to one byte, so a later length of 1 proves the move did not
        // write over it.
        Files.write(there.toPath(), new byte[]{7});
        open("Clips");
        album.findViewById(R.id.btnSelectAll).performClick();
        AppTestSupport.pasteInto(album, R.id.move_ic, "Movies");
        assertEquals("Some videos could not be moved.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, there.length());
        // Only C.mp4, whose name was taken in Movies, stays in Clips.
        assertEquals(Arrays.asList(path("C.mp4")), rows("Clips"));
        assertTrue(AppTestSupport.storage("Movies/b.mp4").isFile());
    }

    // Launches the app, allows storage, opens the Videos tab, allows storage again and taps the named album.
    private void open(String name) {
        // The argument selects the Videos tab (true).
        MainActivity main = AppTestSupport.launchAllowingStorage(true);
        Intent intent = AppTestSupport.tapAlbum(main, name);
        // The previous album screen is ended before the next one is built, so only one is ever
        // live; the @After method ends the last.
        if (screen != null) {
            leave();
        }
        screen = Robolectric.buildActivity(InnerVideoSelectActivity.class, intent).setup();
        album = screen.get();
        grid = album.findViewById(R.id.grid_view_image_select);
        // Clearing the recorded started activities means getNextStartedActivity in a test returns
        // only what this screen started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private View tile(int position) {
        return AppTestSupport.itemImage(grid, position);
    }

    private List<String> shown() {
        return AppTestSupport.shown(grid);
    }

    private List<Boolean> selected() {
        return AppTestSupport.selected(grid);
    }

    private static String path(String name) {
        return AppTestSupport.storage("Clips/" + name).getPath();
    }

    private static List<String> rows(String folder) {
        return AppTestSupport.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder);
    }
}
