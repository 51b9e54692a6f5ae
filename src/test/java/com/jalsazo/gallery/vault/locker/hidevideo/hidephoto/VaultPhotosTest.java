/*
 * Exercises the Private tab's photo vault under Robolectric, using files written straight into the
 * vault folder by hidden. A test seeds files, opens the unlocked vault with openVault, and reads
 * the grid through tile and names. Both of those force a layout so the GridView has child views to
 * inspect. Toolbar buttons are reached through MainActivity's static fields, and dialogs through
 * ShadowDialog and AppTestSupport.confirm. Results are checked on disk, in preferences, in
 * MediaStore rows and in the intents the activity starts. Files are usually seeded before
 * openVault so the first listing includes them.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ImageEditor;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.HidePhotoFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo vault (Private tab, HidePhotoFragment). */
@RunWith(RobolectricTestRunner.class)
public class VaultPhotosTest {

    @Before
    public void setUp() {
        // Each test gets a fresh device state, so vault files, preferences and MediaStore rows
        // from one test do not reach the next.
        AppTestSupport.setUpDevice();
    }

    /** Albums first (name, count, ⋮ only on them), loose photos in the saved sort; an empty vault shows the hint. */
    @Test
    public void listsAlbumsFirstInSavedSortAndHintWhenEmpty() throws Exception {
        MainActivity a = openVault();
        // With no files the hint shows and the grid is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.hintNoHideImageLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.grid_view_private_photo_album).getVisibility());

        hidden("image", "b.jpg");
        hidden("image", "c.jpg");
        hidden("image", "a.jpg");
        hidden("image/Trip", "a1.jpg");
        hidden("image/Trip", "a2.jpg");
        // "Desending" is the value the sort dialog itself writes (see the sort test), so the
        // reload lists files in descending order.
        PhotoPrefs.setPref(a, "Typeofsorting", "Desending");
        // The files were written after the vault opened. Switching to Videos and back reloads the
        // photo list with them and with the new sort.
        a.findViewById(R.id.btnPrivateVideos).performClick();
        a.findViewById(R.id.btnPrivatePhotos).performClick();
        AppTestSupport.idle();
        assertTrue(a.findViewById(R.id.btnPrivatePhotos).isSelected());
        // getCurrent() gives the drawable for each button's present state. The selected Photos
        // button must not share the Videos button's colour.
        assertNotEquals(((ColorDrawable) a.findViewById(R.id.btnPrivatePhotos).getBackground().getCurrent()).getColor(),
                ((ColorDrawable) a.findViewById(R.id.btnPrivateVideos).getBackground().getCurrent()).getColor());

        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.hintNoHideImageLayout).getVisibility());
        // The album stays first whatever the sort. The loose files follow by name, descending: c,
        // b, a.
        assertEquals(Arrays.asList("Trip", "c.jpg", "b.jpg", "a.jpg"), names(grid));
        View album = tile(grid, 0);
        assertEquals(View.VISIBLE, album.findViewById(R.id.albumViewLayout).getVisibility());
        assertEquals("Trip", text(album, R.id.text_view_album_name));
        // "(2)" is the number of files in Trip.
        assertEquals("(2)", text(album, R.id.text_view_album_size));
        // Loose-file tiles hide the album layout. names relies on this to tell albums from files.
        assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.albumViewLayout).getVisibility());
    }

    /** A photo opens the viewer at it; an album tile opens the viewer on that album's photos. */
    @Test
    public void tapOpensViewerAndAlbumTileOpensItsPhotos() throws Exception {
        hidden("image", "a.jpg");
        hidden("image", "b.jpg");
        hidden("image/Trip", "t1.jpg");
        hidden("image/Trip", "t2.jpg");
        hidden("image/Trip", "t3.jpg");
        MainActivity a = openVault();
        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);

        // Without a saved sort the grid reads Trip, a.jpg, b.jpg, so tile 2 is b.jpg.
        image(tile(grid, 2)).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageEditor.class.getName(), photo.getComponent().getClassName());
        assertEquals(StoragePaths.imageDir + "b.jpg", photo.getStringExtra("imagePath"));
        // The viewer is built from this intent before the position is looked up in
        // HidePhotoFragment.currentList.
        counter(photo);
        assertEquals(StoragePaths.imageDir + "b.jpg",
                HidePhotoFragment.currentList.get(photo.getIntExtra("currenrtPosition", -1)).path);

        image(tile(grid, 0)).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        // Tile 0 is Trip with three photos. The viewer gets all three and starts at the first one,
        // so its counter reads "1/3".
        assertEquals(3, album.getIntExtra("totalimage", 0));
        assertTrue(album.getStringExtra("imagePath").startsWith(StoragePaths.imageDir + "Trip/"));
        assertEquals("1/3", counter(album));
    }

    /** The unlocked vault's toolbar (select-all, sort; Unhide only while selecting), select-all takes the photos
     * (not albums), long-press selects, tap toggles; both toolbar buttons are refused while locked. */
    @Test
    public void selectAndSelectAllNeedUnlockedVault() throws Exception {
        hidden("image", "a.jpg");
        hidden("image", "b.jpg");
        hidden("image/Trip", "t1.jpg");
        MainActivity a = openVault();
        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);
        View unhide = a.findViewById(R.id.btnImageUnloackButton);
        assertVaultToolbar(unhide);

        // Select-all marks the photos (tiles 1 and 2) with view_alpha and skips the album at tile
        // 0.
        MainActivity.btnSelectAll.performClick();
        AppTestSupport.idle();
        assertEquals(View.GONE, tile(grid, 0).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.VISIBLE, tile(grid, 2).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.VISIBLE, unhide.getVisibility());
        MainActivity.btnSortAlbum.performClick();
        // The sort dialog still opens while photos are selected.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectSort) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // A second select-all tap clears the selection, which hides Unhide again.
        MainActivity.btnSelectAll.performClick();
        AppTestSupport.idle();
        assertEquals(View.GONE, unhide.getVisibility());

        // performLongClick returns true only when a listener handled it. Here the long-press
        // selects tile 1 and shows the bottom controls.
        assertTrue(image(tile(grid, 1)).performLongClick());
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottomControlLayout).getVisibility());
        assertEquals(View.GONE, tile(grid, 2).findViewById(R.id.view_alpha).getVisibility());
        // Tapping the only selected photo deselects it, and the bottom controls go away with the
        // last selection.
        image(tile(grid, 1)).performClick();
        AppTestSupport.idle();
        assertEquals(View.GONE, tile(grid, 1).findViewById(R.id.view_alpha).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottomControlLayout).getVisibility());
        // Selects the photos again, so the later check can show that a refused select-all leaves
        // tile 1 selected.
        MainActivity.btnSelectAll.performClick();

        PreferenceHelper prefs = new PreferenceHelper(a);
        // Status 1 (PIN set, not entered) refuses select-all with a toast and leaves the selection
        // as it was.
        prefs.putInt("isLockStatus", 1);
        MainActivity.btnSelectAll.performClick();
        assertEquals("Please Enter Passcode!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tile(grid, 1).findViewById(R.id.view_alpha).getVisibility());
        // Status 0 (no PIN) refuses sort with a different toast.
        prefs.putInt("isLockStatus", 0);
        MainActivity.btnSortAlbum.performClick();
        assertEquals("Please Set Security!!", ShadowToast.getTextOfLatestToast());
    }

    /** FileSortDialog: Name / Last modifyDate, ascending / descending, albums kept first, the choice kept. */
    @Test
    public void sortDialogOrdersByNameAndDateAndKeepsChoice() throws Exception {
        // The times make b the newest (3,000,000 ms) and c the oldest. Date ascending gives c, a,
        // b and date descending gives b, a, c, while the default name order is a, b, c.
        hidden("image", "b.jpg").setLastModified(3_000_000L);
        hidden("image", "a.jpg").setLastModified(2_000_000L);
        hidden("image", "c.jpg").setLastModified(1_000_000L);
        hidden("image/Trip", "t.jpg");
        MainActivity a = openVault();
        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);
        assertEquals(Arrays.asList("Trip", "a.jpg", "b.jpg", "c.jpg"), names(grid));

        sort(R.id.name, R.id.descending);
        assertEquals(Arrays.asList("Trip", "c.jpg", "b.jpg", "a.jpg"), names(grid));
        sort(R.id.lastmodified, R.id.ascending);
        assertEquals(Arrays.asList("Trip", "c.jpg", "a.jpg", "b.jpg"), names(grid));
        sort(R.id.lastmodified, R.id.descending);
        assertEquals(Arrays.asList("Trip", "b.jpg", "a.jpg", "c.jpg"), names(grid));
        // The last choice is written under these two preference keys, which the listing test sets
        // directly.
        assertEquals("Last modifyDate", PhotoPrefs.getPref(a, "Nameofsorting"));
        assertEquals("Desending", PhotoPrefs.getPref(a, "Typeofsorting"));
    }

    /** Unhide goes back to the oldPath entry, else to Gallery Backup, into MediaStore, and off the grid. */
    @Test
    public void unhideRestoresToOldPathElseGalleryBackup() throws Exception {
        hidden("image", "a.jpg");
        hidden("image", "b.jpg");
        File original = AppTestSupport.storage("DCIM/Camera/a.jpg");
        original.getParentFile().mkdirs();
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Only a.jpg has an oldPath entry, and its DCIM/Camera folder exists. b.jpg has none, so
        // it has to go to Gallery Backup.
        prefs.putStringList("oldPath", new ArrayList<>(Arrays.asList(original.getPath())));
        MainActivity a = openVault();
        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);

        a.findViewById(R.id.btnImageUnloackButton).performClick();
        // With nothing selected, Unhide is refused before any confirmation dialog.
        assertEquals("Select photo", ShadowToast.getTextOfLatestToast());

        MainActivity.btnSelectAll.performClick();
        a.findViewById(R.id.btnImageUnloackButton).performClick();
        AppTestSupport.confirm();

        File backup = AppTestSupport.storage("Gallery Backup/b.jpg");
        assertTrue(original.exists());
        assertTrue(backup.exists());
        assertFalse(new File(StoragePaths.imageDir, "a.jpg").exists());
        assertTrue(inMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, original));
        assertTrue(inMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, backup));
        // Restoring a.jpg used up its oldPath entry, leaving the list empty.
        assertTrue(prefs.getStringList("oldPath").isEmpty());
        // The grid is looked up again after the reload before its adapter is read.
        grid = a.findViewById(R.id.grid_view_private_photo_album);
        assertEquals(View.VISIBLE, a.findViewById(R.id.hintNoHideImageLayout).getVisibility());
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** A failed move loses nothing: while Gallery Backup cannot be made the photo stays hidden; with its
     * original folder gone it then goes to Gallery Backup. */
    @Test
    public void unhideKeepsPhotoWhenMoveFails() throws Exception {
        File photo = hidden("image", "a.jpg");
        // DCIM/Gone is never created, so the path saved for a.jpg cannot be used.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).putStringList("oldPath",
                new ArrayList<>(Arrays.asList(AppTestSupport.storage("DCIM/Gone/a.jpg").getPath())));
        File blocker = AppTestSupport.storage("Gallery Backup");
        // A plain file named Gallery Backup blocks the fallback folder. createNewFile returns true
        // only when nothing was there before.
        assertTrue(blocker.createNewFile());
        MainActivity a = openVault();
        unhideAll(a, R.id.btnImageUnloackButton);
        // Both targets failed, and the photo is still in the vault.
        assertTrue(photo.exists());
        assertTrue(blocker.delete());
        // With the blocker gone, the fallback folder can be made and the second unhide succeeds.
        unhideAll(a, R.id.btnImageUnloackButton);
        assertFalse(photo.exists());
        assertTrue(inMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AppTestSupport.storage("Gallery Backup/a.jpg")));
    }

    /** Delete (confirm), Share (content URIs) and Set as (exactly one) on the selection; refused otherwise. */
    @Test
    public void deleteShareAndSetAsSelected() throws Exception {
        hidden("image", "a.jpg");
        hidden("image", "b.jpg");
        hidden("image", "c.jpg");
        MainActivity a = openVault();
        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);

        // Delete and Share are both refused while nothing is selected.
        a.findViewById(R.id.delete_ic).performClick();
        assertEquals("Select Image.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.share_ic).performClick();
        assertEquals("Select Image.", ShadowToast.getTextOfLatestToast());

        image(tile(grid, 0)).performLongClick();
        // The long-press selects a.jpg and the tap adds b.jpg. Set as accepts exactly one photo,
        // so two are refused.
        image(tile(grid, 1)).performClick();
        a.findViewById(R.id.setWallpaper_ic).performClick();
        assertEquals("Select Single Image.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.share_ic).performClick();
        // Share starts a chooser. The real send intent is the one wrapped in EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // The photos are shared as content URIs, one per selected file. The first one ends in
        // a.jpg.
        assertEquals("content", streams.get(0).getScheme());
        assertEquals("a.jpg", streams.get(0).getLastPathSegment());

        // Tapping b.jpg again deselects it, leaving only a.jpg for Set as.
        image(tile(grid, 1)).performClick();
        a.findViewById(R.id.setWallpaper_ic).performClick();
        Intent setAs = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        assertEquals("a.jpg", setAs.getData().getLastPathSegment());
        // The wrapped intent grants read access to the URI it carries.
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        a.findViewById(R.id.delete_ic).performClick();
        AppTestSupport.confirm();
        assertFalse(new File(StoragePaths.imageDir, "a.jpg").exists());
        grid = a.findViewById(R.id.grid_view_private_photo_album);
        assertEquals(Arrays.asList("b.jpg", "c.jpg"), names(grid));
        // After the delete, a tap opens the viewer again instead of toggling a selection.
        image(tile(grid, 0)).performClick();
        assertEquals(ImageEditor.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The album tile's ⋮ menu: Details, Rename (empty name refused), Delete. */
    @Test
    public void albumMenuDetailsRenameDelete() throws Exception {
        hidden("image/Trip", "t1.jpg");
        hidden("image/Trip", "t2.jpg");
        hidden("image", "a.jpg");
        MainActivity a = openVault();

        // Albums list first, so position 0 is Trip.
        menu(a, 0, "Details");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Trip", text(details, R.id.txtAlbumName));
        assertEquals(StoragePaths.imageDir + "Trip", text(details, R.id.txtAlbumPath));
        assertEquals("2 Files.", text(details, R.id.txtAlbumItem));

        menu(a, 0, "Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.edit1)).setText("");
        click(rename, R.id.btnDoneRename);
        // An empty name leaves the rename dialog open and changes nothing.
        assertTrue(rename.isShowing());
        ((TextView) rename.findViewById(R.id.edit1)).setText("Holiday");
        click(rename, R.id.btnDoneRename);
        AppTestSupport.idle();
        assertFalse(new File(StoragePaths.imageDir, "Trip").exists());
        assertTrue(new File(StoragePaths.imageDir, "Holiday/t2.jpg").exists());
        // The renamed files keep their content but are not in MediaStore, so vault files stay out
        // of the shared media index.
        assertFalse(inMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(StoragePaths.imageDir, "Holiday/t2.jpg")));
        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);
        // The renamed album still lists before the loose file.
        assertEquals(Arrays.asList("Holiday", "a.jpg"), names(grid));

        menu(a, 0, "Delete");
        AppTestSupport.confirm();
        // Delete from the menu removes the whole folder, not just its files.
        assertFalse(new File(StoragePaths.imageDir, "Holiday").exists());
        assertEquals(Arrays.asList("a.jpg"), names((GridView) a.findViewById(R.id.grid_view_private_photo_album)));
    }

    // ---- helpers (also used by VaultVideosTest) ----

    /** A file in the vault folder (e.g. "image/Trip"), as the hide job leaves it. */
    static File hidden(String folder, String name) throws Exception {
        // Vault files live under .PhotoGallery1 in storage. The assertions compare paths against
        // StoragePaths.imageDir, so this layout must match it.
        File file = AppTestSupport.storage(".PhotoGallery1/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** PIN 1234 set (as PinLock saves it), launch, Private tab, the PIN on the pad: the vault shows. */
    static MainActivity openVault() {
        // unlockVault(false) does the whole unlock. Status 2 proves the PIN was accepted before
        // the vault is used.
        MainActivity a = AppTestSupport.unlockVault(false);
        assertEquals(2, new PreferenceHelper(a).getInt("isLockStatus", 0));
        return a;
    }

    static View tile(GridView grid, int position) {
        // GridView creates child views only after it is measured and laid out. The fixed 1080 ×
        // 4000 size is enough for the small grids these tests build.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        // getChildAt counts from the first visible item. A position that was not laid out gives
        // null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static View image(View tile) {
        return tile.findViewById(R.id.hide_photo_row_image);
    }

    /** What each tile shows: the album name, or the file name for a loose file. */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MediaItem item = (MediaItem) grid.getAdapter().getItem(i);
            View tile = tile(grid, i);
            names.add(tile.findViewById(R.id.albumViewLayout).getVisibility() == View.VISIBLE
                    ? text(tile, R.id.text_view_album_name) : new File(item.path).getName());
        }
        return names;
    }

    /** Select-all, the Unhide button, then its confirmation. */
    static void unhideAll(Activity a, int unhideButton) {
        // Select-all takes only the loose files, so the albums are left where they are.
        MainActivity.btnSelectAll.performClick();
        a.findViewById(unhideButton).performClick();
        AppTestSupport.confirm();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static void sort(int field, int order) {
        MainActivity.btnSortAlbum.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The field choice (name or date) goes before the order choice, then the dialog is
        // confirmed. The final idle lets the grid reload before it is read.
        dialog.findViewById(field).performClick();
        dialog.findViewById(order).performClick();
        click(dialog, R.id.btnSelectSort);
        AppTestSupport.idle();
    }

    /** Taps the ⋮ of the tile at position in the shown vault grid, then the popup's item with that title. */
    static void menu(Activity a, int position, String title) {
        GridView grid = a.findViewById(R.id.grid_view_private_photo_album);
        // Falls back to the video grid when the photo grid is absent or hidden, so VaultVideosTest
        // can use this helper too.
        if (grid == null || grid.getVisibility() != View.VISIBLE) {
            grid = a.findViewById(R.id.grid_view_private_video_album);
        }
        tile(grid, position).findViewById(R.id.btnMoreDetails).performClick();
        AppTestSupport.idle();
        // A popup menu is not part of the activity's view tree. WindowManagerGlobal's mViews lists
        // every added window root, and the last one is the popup just opened.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = AppTestSupport.find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // The item is clicked with a fresh view from the adapter, so the menu's own
                // listener handles it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppTestSupport.idle();
                return;
            }
        }
        // Reached only when no item has that exact title.
        throw new AssertionError("no menu item " + title);
    }

    /** The vault's toolbar outside selection: select-all and sort shown, add-album and Unhide hidden. */
    static void assertVaultToolbar(View unhide) {
        assertEquals(View.VISIBLE, MainActivity.btnSelectAll.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.btnSortAlbum.getVisibility());
        assertEquals(View.GONE, MainActivity.btnAddAlbum.getVisibility());
        assertEquals(View.GONE, unhide.getVisibility());
    }

    static boolean inMediaStore(Uri collection, File file) {
        // Exactly one row counts. Zero rows and duplicate rows both return false.
        return AppTestSupport.mediaRows(collection, file) == 1;
    }

    /** The viewer's counter when it is opened with this intent. */
    private static String counter(Intent intent) {
        // Each call builds a new ImageEditor, so the counter shown is the one set by this intent
        // alone.
        ImageEditor editor = Robolectric.buildActivity(ImageEditor.class, intent).setup().get();
        return text(editor, R.id.txtCurrentImageNo);
    }
}
