/*
 * Drives InnerImageSelectActivity through the real launch path. Each test starts from a Trips
 * album of three photos and a Camera album of one. open launches the main screen with storage
 * allowed, taps an album and builds the album screen from the intent that tap produced. Tests act
 * on grid tiles and toolbar buttons, then check the grid's order and selection, the files on disk,
 * the MediaStore rows and the stored preferences. album and grid are reassigned by open, and grid
 * is also reassigned by sort, so every helper works on the latest screen.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ImageEditor;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerImageSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Photos tab: an album's photos in InnerImageSelectActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlbumImagesTest {

    /**
     * The album screen under test; each open replaces it with a newly built activity.
     */
    private InnerImageSelectActivity album;
    /**
     * The photo grid that tile, shown and selected read through AppTestSupport; it is looked up
     * again after every open and sort.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpDevice();
        // Names, dates and insertion order all differ: b (newest), C (oldest), a (middle).
        AppTestSupport.addPhoto("Trips", "b.jpg", Color.RED).setLastModified(3_000_000_000L);
        // By plain character code, C (67) would sort before a (97). Expecting a, b, C therefore
        // shows the name sort ignores case, while the dates give the order C, a, b and insertion
        // gives b, C, a.
        AppTestSupport.addPhoto("Trips", "C.jpg", Color.BLUE).setLastModified(1_000_000_000L);
        AppTestSupport.addPhoto("Trips", "a.jpg", Color.GREEN).setLastModified(2_000_000_000L);
        // A second album, used as the target of move and copy and holding one photo of its own.
        AppTestSupport.addPhoto("Camera", "cam.jpg", Color.BLACK);
    }

    /** The album's photos, by default in the stored (name, A to Z) order. */
    @Test
    public void albumShowsItsPhotosInSavedOrder() {
        open("Trips");
        assertEquals("Trips", AppTestSupport.text(album, R.id.toolbarTitle));
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "C.jpg"), shown());
        // The default sort field is read from the same preference key that the sort dialog writes.
        assertEquals("Name", PhotoPrefs.getPref(album, "Nameofsorting"));
    }

    /** LoggingSortDialog's four orders: each choice reorders the grid and is kept for the album list. */
    @Test
    public void sortDialogOrdersByNameAndDateBothWays() {
        open("Trips");
        sort(R.id.name, R.id.descending);
        // Name descending is the exact reverse of the default a, b, C.
        assertEquals(Arrays.asList("C.jpg", "b.jpg", "a.jpg"), shown());
        sort(R.id.lastmodified, R.id.ascending);
        // Last modified ascending follows the times set in setUp: C at 1e9, a at 2e9, b at 3e9.
        assertEquals(Arrays.asList("C.jpg", "a.jpg", "b.jpg"), shown());
        sort(R.id.lastmodified, R.id.descending);
        assertEquals(Arrays.asList("b.jpg", "a.jpg", "C.jpg"), shown());
        assertEquals("Last modifyDate", PhotoPrefs.getPref(album, "Nameofsorting"));
        assertEquals("Desending", PhotoPrefs.getPref(album, "Typeofsorting"));

        // A newly opened screen still uses the last choice, so the order comes from the stored
        // preferences and not from state held by the old screen.
        open("Trips");
        assertEquals(Arrays.asList("b.jpg", "a.jpg", "C.jpg"), shown());
    }

    /** A tap opens ImageEditor on the album's list at that photo. */
    @Test
    public void tapOpensViewerAtThatPhoto() {
        open("Trips");
        // In the default name order, tile 1 is b.jpg.
        tile(1).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppTestSupport.storage("Trips/b.jpg").getPath(), intent.getStringExtra("imagePath"));
        ImageEditor viewer = Robolectric.buildActivity(ImageEditor.class, intent).setup().get();
        // The counter is one-based: pager index 1 of three photos reads 2/3.
        assertEquals("2/3", AppTestSupport.text(viewer, R.id.txtCurrentImageNo));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.container)).getCurrentItem());
    }

    /** Long-press selects and shows the action bar, taps toggle, select-all / clear-all from the toolbar. */
    @Test
    public void longPressSelectsTapTogglesAndSelectAllClears() {
        open("Trips");
        View bar = album.findViewById(R.id.linearLayout6);
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(tile(0).performLongClick());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Arrays.asList(true, false, false), selected());
        tile(1).performClick();
        // In selection mode, taps toggle: tile 1 turns on and tile 0 turns off, giving false,
        // true, false.
        tile(0).performClick();
        assertEquals(Arrays.asList(false, true, false), selected());
        assertNull(shadowOf(album).getNextStartedActivity());

        album.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(Arrays.asList(true, true, true), selected());
        // The same button toggles: the first press selects every photo, the second clears them all
        // and ends selection mode, which hides the bar.
        album.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(Arrays.asList(false, false, false), selected());
        assertEquals(View.GONE, bar.getVisibility());
        // With selection mode over, a tap opens the viewer again.
        tile(2).performClick();
        assertEquals(ImageEditor.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hide and what it writes: vault copies, originals and rows gone, oldPath kept (appended), grid shrinks. */
    @Test
    public void hideMovesSelectedIntoVaultAndKeepsOldPaths() {
        open("Trips");
        // The first hide takes only a.jpg, the first tile in name order.
        tile(0).performLongClick();
        album.findViewById(R.id.btnLockImage).performClick();
        // Results are checked only after AppTestSupport.idle, so work queued by the hide has been
        // run.
        AppTestSupport.idle();
        // The grid drops the hidden photo without being reopened.
        assertEquals(Arrays.asList("b.jpg", "C.jpg"), shown());
        tile(0).performClick();
        assertEquals(ImageEditor.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        tile(0).performLongClick();
        // The second round selects both remaining photos, b and C.
        tile(1).performClick();
        album.findViewById(R.id.btnLockImage).performClick();
        AppTestSupport.idle();

        for (String name : new String[]{"a.jpg", "b.jpg", "C.jpg"}) {
            assertTrue(AppTestSupport.storage(".PhotoGallery1/image/" + name).isFile());
            assertFalse(AppTestSupport.storage("Trips/" + name).exists());
        }
        assertEquals(Arrays.asList(), rows("Trips"));
        // oldPath holds a from the first hide followed by b and C from the second, so each hide
        // appends to the list and does not replace it.
        assertEquals(Arrays.asList(path("a.jpg"), path("b.jpg"), path("C.jpg")),
                new PreferenceHelper(album).getStringList("oldPath"));
        assertEquals(Arrays.asList(), shown());
        assertEquals(View.GONE, album.findViewById(R.id.linearLayout6).getVisibility());
    }

    /** With names already in the vault (hidden earlier from elsewhere): those photos stay, the vault keeps its files. */
    @Test
    public void hideKeepsPhotosWhoseNamesAreInVault() throws Exception {
        // The vault files get three bytes each, so a length still equal to 3 later proves they
        // were not written over.
        for (String name : new String[]{"b.jpg", "C.jpg"}) {
            File hidden = AppTestSupport.storage(".PhotoGallery1/image/" + name);
            hidden.getParentFile().mkdirs();
            Files.write(hidden.toPath(), new byte[]{1, 2, 3});
        }
        open("Trips");
        album.findViewById(R.id.btnSelectAll).performClick();
        album.findViewById(R.id.btnLockImage).performClick();
        AppTestSupport.idle();
        assertEquals("Some photos could not be hidden.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("b.jpg", "C.jpg"), shown());
        assertEquals(3, AppTestSupport.storage(".PhotoGallery1/image/b.jpg").length());
        assertEquals(3, AppTestSupport.storage(".PhotoGallery1/image/C.jpg").length());
        assertTrue(AppTestSupport.storage(".PhotoGallery1/image/a.jpg").isFile());
        // Only the photo that really moved is recorded in oldPath.
        assertEquals(Arrays.asList(path("a.jpg")), new PreferenceHelper(album).getStringList("oldPath"));
        // Selecting and deselecting one after the hide ends selection mode: a tap opens the viewer.
        tile(0).performLongClick();
        tile(0).performClick();
        tile(0).performClick();
        assertEquals(ImageEditor.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    /** Delete asks first; refused with nothing selected. */
    @Test
    public void deleteSelectedAfterConfirm() {
        open("Trips");
        album.findViewById(R.id.delete_ic).performClick();
        // With nothing selected, delete shows a toast and opens no dialog.
        assertEquals("Select Image.", ShadowToast.getTextOfLatestToast());

        tile(0).performLongClick();
        album.findViewById(R.id.delete_ic).performClick();
        // Cancel in the confirm dialog deletes nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btncanceldelete).performClick();
        assertTrue(AppTestSupport.storage("Trips/a.jpg").exists());
        album.findViewById(R.id.delete_ic).performClick();
        AppTestSupport.confirm();

        assertFalse(AppTestSupport.storage("Trips/a.jpg").exists());
        // MediaStore keeps rows only for the photos still on disk.
        assertEquals(Arrays.asList(path("b.jpg"), path("C.jpg")), rows("Trips"));
        assertEquals(Arrays.asList("b.jpg", "C.jpg"), shown());
        // After the delete the screen is out of selection mode, because a tap opens the viewer.
        tile(0).performClick();
        assertEquals(ImageEditor.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rename the one selected photo; refused for two selected and for an empty name. */
    @Test
    public void renameTheOneSelectedPhoto() throws IOException {
        open("Trips");
        tile(0).performLongClick();
        // This selects a and b, and rename refuses two.
        tile(1).performClick();
        album.findViewById(R.id.rename_ic).performClick();
        assertEquals("Select Single Image.", ShadowToast.getTextOfLatestToast());
        // Tapping b again deselects it, leaving only a.jpg selected for rename.
        tile(1).performClick();

        album.findViewById(R.id.rename_ic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit1);
        // The dialog is prefilled with the selected photo's current name.
        assertEquals("a.jpg", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.btnDoneRename).performClick();
        // An empty name keeps the dialog open and leaves the file in place.
        assertTrue(dialog.isShowing());
        assertTrue(AppTestSupport.storage("Trips/a.jpg").exists());
        name.setText("a.jpg");
        dialog.findViewById(R.id.btnDoneRename).performClick();
        assertFalse(dialog.isShowing());
        // Renaming to the same name closes the dialog and leaves the file non-empty.
        assertTrue(AppTestSupport.storage("Trips/a.jpg").length() > 0);
        // This second rename works on a.jpg without selecting it again, so the selection outlived
        // the same-name rename.
        album.findViewById(R.id.rename_ic).performClick();
        dialog = ShadowDialog.getLatestDialog();
        name = dialog.findViewById(R.id.edit1);
        name.setText("z.jpg");
        dialog.findViewById(R.id.btnDoneRename).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(AppTestSupport.storage("Trips/a.jpg").exists());
        assertTrue(AppTestSupport.storage("Trips/z.jpg").isFile());
        // The renamed file must not still be held open for writing by this process.
        assertFalse(openForWriting(AppTestSupport.storage("Trips/z.jpg")));
        // The new row sorts by name, after C.
        assertEquals(Arrays.asList(path("b.jpg"), path("C.jpg"), path("z.jpg")), rows("Trips"));
        assertEquals(Arrays.asList("b.jpg", "C.jpg", "z.jpg"), shown());
    }

    /** Move against copy: move takes the sources away, copy keeps them; the target album opens in the viewer. */
    @Test
    public void moveAndCopySelectedToAnotherAlbum() {
        open("Trips");
        tile(0).performLongClick();
        // pasteInto returns the target album's contents dialog, which is shown after the paste.
        Dialog contents = AppTestSupport.pasteInto(album, R.id.move_ic, "Camera");
        assertFalse(AppTestSupport.storage("Trips/a.jpg").exists());
        assertTrue(AppTestSupport.storage("Camera/a.jpg").isFile());
        assertEquals(Arrays.asList(path("b.jpg"), path("C.jpg")), rows("Trips"));
        // The Camera album now holds cam.jpg plus the moved a.jpg.
        assertEquals(2, ((GridView) contents.findViewById(R.id.albumGridView)).getAdapter().getCount());
        contents.findViewById(R.id.btnBack).performClick();
        assertEquals(Arrays.asList("b.jpg", "C.jpg"), shown());

        tile(0).performLongClick();
        contents = AppTestSupport.pasteInto(album, R.id.copy_ic, "Camera");
        assertTrue(AppTestSupport.storage("Trips/b.jpg").isFile());
        assertEquals(Arrays.asList(path("b.jpg"), path("C.jpg")), rows("Trips"));
        // The Camera rows now hold cam.jpg, a.jpg and the copy.
        List<String> camera = rows("Camera");
        assertEquals(3, camera.size());
        String copy = camera.get(0);
        // The copy gets a numeric prefix before the source name, for example 123b.jpg, and digits
        // sort before letters, so it is row 0.
        assertTrue(copy, copy.matches(".*/Camera/[0-9]+b\\.jpg") && new File(copy).isFile());

        GridView contentsGrid = contents.findViewById(R.id.albumGridView);
        // Tapping item 2 of the Camera album opens the viewer on that album.
        contentsGrid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), intent.getComponent().getClassName());
        // The viewer's position indexes the static selectedImages list, which now holds the Camera
        // album's photos.
        assertTrue(InnerImageSelectActivity.selectedImages.get(intent.getIntExtra("currenrtPosition", -1)).path.startsWith(
                AppTestSupport.storage("Camera").getPath()));
        assertEquals(3, intent.getIntExtra("totalimage", 0));
    }

    /** Move into an album holding photos of the same names: those stay in both albums, untouched; the rest move. */
    @Test
    public void moveKeepsPhotosWhoseNamesAreInTarget() throws Exception {
        File cameraA = AppTestSupport.addPhoto("Camera", "a.jpg", Color.YELLOW);
        AppTestSupport.addPhoto("Camera", "C.jpg", Color.WHITE);
        // The bytes are saved before the move, so the check after it can prove the Camera a.jpg
        // was left unchanged.
        byte[] before = Files.readAllBytes(cameraA.toPath());
        open("Trips");
        album.findViewById(R.id.btnSelectAll).performClick();
        AppTestSupport.pasteInto(album, R.id.move_ic, "Camera");
        assertEquals("Some photos could not be moved.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, Files.readAllBytes(cameraA.toPath()));
        // Only b.jpg, whose name was free in Camera, moved; a and C stay in Trips.
        assertEquals(Arrays.asList(path("a.jpg"), path("C.jpg")), rows("Trips"));
        assertTrue(AppTestSupport.storage("Camera/b.jpg").isFile());
    }

    /** On an album screen brought back in a new process, with no main screen (no ad helper): Move opens the picker. */
    @Test
    public void moveOpensPickerWithoutMainScreen() {
        // The intent is taken from a real album tap, and the album screen is then rebuilt from it
        // alone.
        Intent intent = AppTestSupport.tapAlbum(AppTestSupport.launchAllowingStorage(false), "Trips");
        // Clearing the static ad manager makes the album screen run as if MainActivity had never
        // set it.
        MainActivity.adManager = null;
        album = Robolectric.buildActivity(InnerImageSelectActivity.class, intent).setup().get();
        grid = album.findViewById(R.id.grid_view_image_select);
        tile(0).performLongClick();
        album.findViewById(R.id.move_ic).performClick();
        assertEquals("Select Image Album", AppTestSupport.text(ShadowDialog.getLatestDialog(), R.id.toolbarTitle));
    }

    // Launches the app, allows storage, and taps the named album on the Photos tab.
    private void open(String name) {
        // The argument selects the Photos tab (false) rather than the Videos tab.
        MainActivity main = AppTestSupport.launchAllowingStorage(false);
        album = Robolectric.buildActivity(InnerImageSelectActivity.class, AppTestSupport.tapAlbum(main, name)).setup().get();
        grid = album.findViewById(R.id.grid_view_image_select);
        // Clearing the recorded started activities means getNextStartedActivity in a test returns
        // only what the album screen itself started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private void sort(int by, int order) {
        album.findViewById(R.id.btnSortImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(by)).setChecked(true);
        ((RadioButton) dialog.findViewById(order)).setChecked(true);
        dialog.findViewById(R.id.btnSelectSort).performClick();
        // The grid is looked up again after the dialog closes, so tile lookups use whatever view
        // now holds that id.
        grid = album.findViewById(R.id.grid_view_image_select);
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
        return AppTestSupport.storage("Trips/" + name).getPath();
    }

    // Whether this process still holds the file open for writing (Linux's /proc; false where there is none).
    private static boolean openForWriting(File file) throws IOException {
        // listFiles returns null where /proc/self/fd does not exist, and that case falls through
        // to false.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds == null ? new File[0] : fds) {
            try {
                // Each fdinfo entry has a flags line written in octal.
                Matcher flags = Pattern.compile("flags:\\s*([0-7]+)").matcher(
                        new String(Files.readAllBytes(Paths.get("/proc/self/fdinfo", fd.getName()))));
                // The link target is compared with the canonical path because /proc links resolve
                // to absolute, symlink-free paths.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath()) && flags.find()
                        && (Integer.parseInt(flags.group(1), 8) & 3) != 0) {
                    return true;
                }
            } catch (IOException closed) {
                // closed between the listing and the read
            }
        }
        return false;
    }

    // MediaStore's image paths in the folder, by name.
    private static List<String> rows(String folder) {
        // Photo rows only; the video test uses the same helper with the video URI.
        return AppTestSupport.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folder);
    }
}
