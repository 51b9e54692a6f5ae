/*
 * Robolectric tests of the vault's hidden-video grid. Each test seeds files under the vault's
 * video folder with VaultPhotosTest.hidden and opens the vault's Videos section. It then drives
 * taps, long taps, menus and dialogs, and checks the grid, overlays, toasts, files on disk,
 * MediaStore rows and saved preferences. Device state and most helpers come from VaultPhotosTest
 * and AppTestSupport, so a change there reaches these tests too. Subfolders of the video folder
 * show as album tiles ahead of loose videos.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.AppTestSupport.text;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.VaultPhotosTest.click;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.VaultPhotosTest.hidden;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.VaultPhotosTest.image;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.VaultPhotosTest.menu;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.VaultPhotosTest.names;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.VaultPhotosTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.VideoEditor;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The video vault (Private tab, Videos; HideVideoFragment). */
@RunWith(RobolectricTestRunner.class)
public class VaultVideosTest {

    @Before
    public void setUp() {
        // Runs the photo vault test's setup on a throwaway instance, so both classes start every
        // test from the same device state.
        new VaultPhotosTest().setUp();
    }

    private static MainActivity openVideoVault() {
        MainActivity a = VaultPhotosTest.openVault();
        // Switches the unlocked vault from photos to its Videos section, which owns the grid and
        // button ids used below.
        a.findViewById(R.id.btnPrivateVideos).performClick();
        // Lets the grid load its files before the caller reads tiles.
        AppTestSupport.idle();
        return a;
    }

    /** The unlocked vault's toolbar, select-all, albums first with name and count, play (album tile plays its
     * videos), select, sort (FileSortDialogHelper by name and date, choice kept); locked toolbar refused. */
    @Test
    public void listsPlaysSelectsAndSortsHiddenVideos() throws Exception {
        // These timestamps make b.mp4 newer than a.mp4, so name order and date order can be told
        // apart. Name descending gives b before a, while date ascending gives a (1,000,000) before
        // b (2,000,000).
        hidden("video", "b.mp4").setLastModified(2_000_000L);
        hidden("video", "a.mp4").setLastModified(1_000_000L);
        // Two videos in a subfolder form the Clips album tile, whose count reads (2).
        hidden("video/Clips", "a1.mp4");
        hidden("video/Clips", "a2.mp4");
        MainActivity a = openVideoVault();
        GridView grid = a.findViewById(R.id.grid_view_private_video_album);
        View unhide = a.findViewById(R.id.btnVideoUnloackButton);
        VaultPhotosTest.assertVaultToolbar(unhide);
        // Select-all marks loose videos only: the album at tile 0 keeps its overlay hidden, the
        // video at tile 2 shows it, and the unhide button appears. A second press clears the
        // selection and hides the button.
        MainActivity.btnSelectAll.performClick();
        assertEquals(View.GONE, tile(grid, 0).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.VISIBLE, tile(grid, 2).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.VISIBLE, unhide.getVisibility());
        MainActivity.btnSelectAll.performClick();
        assertEquals(View.GONE, unhide.getVisibility());
        assertEquals(Arrays.asList("Clips", "a.mp4", "b.mp4"), names(grid));
        assertEquals("(2)", text(tile(grid, 0), R.id.text_view_album_size));
        // Tile 1 is a plain video, so the album name and count layout is hidden on it.
        assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.albumViewLayout).getVisibility());

        // Tapping an album opens the player on a video inside Clips, counting only that album's
        // two videos, hence 1/2. A loose video tile opens its own path.
        image(tile(grid, 0)).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoEditor.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getStringExtra("imagePath").startsWith(StoragePaths.videoDir + "Clips/"));
        VideoEditor player = Robolectric.buildActivity(VideoEditor.class, album).setup().get();
        assertEquals("1/2", text(player, R.id.txtCurrentImageNo));
        image(tile(grid, 2)).performClick();
        assertEquals(StoragePaths.videoDir + "b.mp4", shadowOf(a).getNextStartedActivity().getStringExtra("imagePath"));

        // A long tap selects tile 1 and reports the long click as handled; a plain tap on it then
        // clears the selection.
        assertTrue(image(tile(grid, 1)).performLongClick());
        assertEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.view_alpha).getVisibility());
        image(tile(grid, 1)).performClick();
        assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.view_alpha).getVisibility());

        // The grid is looked up again after each sort rather than reusing the earlier reference.
        // Clips stays first in every order.
        VaultPhotosTest.sort(R.id.name, R.id.descending);
        grid = a.findViewById(R.id.grid_view_private_video_album);
        assertEquals(Arrays.asList("Clips", "b.mp4", "a.mp4"), names(grid));
        VaultPhotosTest.sort(R.id.lastmodified, R.id.ascending);
        grid = a.findViewById(R.id.grid_view_private_video_album);
        assertEquals(Arrays.asList("Clips", "a.mp4", "b.mp4"), names(grid));
        // The chosen sort is saved under Nameofsorting with the label Last modifyDate.
        assertEquals("Last modifyDate", PhotoPrefs.getPref(a, "Nameofsorting"));

        // With isLockStatus 1 the sort button only shows the passcode toast; with 0, select-all
        // only asks for security to be set.
        new PreferenceHelper(a).putInt("isLockStatus", 1);
        MainActivity.btnSortAlbum.performClick();
        assertEquals("Please Enter Passcode!!", ShadowToast.getTextOfLatestToast());
        new PreferenceHelper(a).putInt("isLockStatus", 0);
        MainActivity.btnSelectAll.performClick();
        assertEquals("Please Set Security!!", ShadowToast.getTextOfLatestToast());
    }

    /** Unhide: to the oldPath entry, else to Gallery Backup, into MediaStore; nothing selected is refused. */
    @Test
    public void unhideRestoresVideosToOldPathElseGalleryBackup() throws Exception {
        hidden("video", "a.mp4");
        hidden("video", "b.mp4");
        // The only oldPath entry ends in a.mp4, and its Movies folder is made so the move can land
        // there; b.mp4 has no entry.
        File original = AppTestSupport.storage("Movies/a.mp4");
        original.getParentFile().mkdirs();
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.putStringList("oldPath", new ArrayList<>(Arrays.asList(original.getPath())));
        MainActivity a = openVideoVault();

        // Unhide with nothing selected only gives the Select photo toast.
        a.findViewById(R.id.btnVideoUnloackButton).performClick();
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());
        MainActivity.btnSelectAll.performClick();
        a.findViewById(R.id.btnVideoUnloackButton).performClick();
        AppTestSupport.confirm();

        // After the confirmed unhide, a.mp4 is back at its old path and b.mp4 is in Gallery
        // Backup, both entered in MediaStore. The oldPath list is emptied, and with the vault now
        // empty the no-video hint shows.
        File backup = AppTestSupport.storage("Gallery Backup/b.mp4");
        assertTrue(original.exists());
        assertTrue(backup.exists());
        assertTrue(VaultPhotosTest.inMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, original));
        assertTrue(VaultPhotosTest.inMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, backup));
        assertTrue(prefs.getStringList("oldPath").isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hintNoHideVideoLayout).getVisibility());
    }

    /** Unhide, a failed move: the video stays hidden; with its original folder gone it goes to Gallery Backup. */
    @Test
    public void unhideKeepsVideoWhenMoveFails() throws Exception {
        File video = hidden("video", "a.mp4");
        // The old path points into Movies/Gone, a folder that does not exist.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).putStringList("oldPath",
                new ArrayList<>(Arrays.asList(AppTestSupport.storage("Movies/Gone/a.mp4").getPath())));
        // A plain file named Gallery Backup occupies the backup folder's path, so the first unhide
        // cannot move the video and it stays hidden. Once that file is deleted, the second unhide
        // moves the video into a new Gallery Backup folder, because the old folder is still
        // missing.
        File blocker = AppTestSupport.storage("Gallery Backup");
        assertTrue(blocker.createNewFile());
        MainActivity a = openVideoVault();
        VaultPhotosTest.unhideAll(a, R.id.btnVideoUnloackButton);
        assertTrue(video.exists());
        assertTrue(blocker.delete());
        VaultPhotosTest.unhideAll(a, R.id.btnVideoUnloackButton);
        assertFalse(video.exists());
        assertTrue(VaultPhotosTest.inMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AppTestSupport.storage("Gallery Backup/a.mp4")));
    }

    /** Album menu: Details, Rename (empty name refused; old folder goes), Delete. */
    @Test
    public void videoAlbumMenuDetailsRenameDelete() throws Exception {
        hidden("video/Clips", "c1.mp4");
        hidden("video/Clips", "c2.mp4");
        hidden("video", "a.mp4");
        MainActivity a = openVideoVault();

        // Details shows the album name and its file count as 2 Files.
        menu(a, 0, "Details");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Clips", text(details, R.id.txtAlbumName));
        assertEquals("2 Files.", text(details, R.id.txtAlbumItem));

        menu(a, 0, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edit1)).setText("");
        click(rename, R.id.btnDoneRename);
        assertTrue(rename.isShowing());
        ((TextView) rename.findViewById(R.id.edit1)).setText("Films");
        click(rename, R.id.btnDoneRename);
        AppTestSupport.idle();
        assertFalse(new File(StoragePaths.videoDir, "Clips").exists());
        assertTrue(new File(StoragePaths.videoDir, "Films/c1.mp4").exists());
        assertFalse(VaultPhotosTest.inMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(StoragePaths.videoDir, "Films/c1.mp4")));
        assertEquals(Arrays.asList("Films", "a.mp4"), names((GridView) a.findViewById(R.id.grid_view_private_video_album)));

        // Delete with confirmation removes the folder and its tile, leaving only the loose video.
        menu(a, 0, "Delete");
        AppTestSupport.confirm();
        assertFalse(new File(StoragePaths.videoDir, "Films").exists());
        assertEquals(Arrays.asList("a.mp4"), names((GridView) a.findViewById(R.id.grid_view_private_video_album)));
    }
}
