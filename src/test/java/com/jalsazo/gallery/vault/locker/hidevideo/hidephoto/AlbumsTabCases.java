/*
 * Album-tab cases shared by the Photos and Videos runs: the constructor flag picks the file
 * extension, the MediaStore collection and the activity classes that every test and helper uses.
 * Each test seeds storage and MediaStore through addAlbums or add, then starts MainActivity
 * through launch, which also answers the storage prompts the tabs raise. It then waits on the
 * album grid through waitTiles and checks files, MediaStore rows or the intents the app started.
 * The main and picker fields hold the controllers a test built so tearDown can stop them. setUp
 * must run first, because it registers the provider and points the storage roots at this test's
 * storage.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.AppTestSupport.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.AllImageActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.AllVideoActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerImageSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerVideoSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The album list, its albums and the "+" picker on one album tab, run by PhotoTabTest (Photos) and VideoTabTest (Videos). The device holds two albums:
 * DCIM/Alps (a1, a2 and a non-media notes.txt, the newer folder) and Pictures/Beach (b1-b3, the older folder).
 */
abstract class AlbumsTabCases {

    /**
     * True drives the Videos tab, AllVideoActivity, InnerVideoSelectActivity and the video
     * collection; false drives the Photos counterparts.
     */
    private final boolean video;
    /**
     * Appended to every seeded file name and stripped again by rows(), so a path such as
     * storage/DCIM/Alps/a1.jpg compares as DCIM/Alps/a1.
     */
    private final String ext;
    /**
     * Set by launch and replaced on a second launch, so tearDown only stops the last main screen
     * built.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set only by picker(); a picker built through follow(pick) in addAlbumMovesPickedItems is
     * stopped by that test itself.
     */
    private ActivityController<Activity> picker;

    AlbumsTabCases(boolean video) {
        this.video = video;
        this.ext = video ? ".mp4" : ".jpg";
    }

    @Before
    public void setUp() {
        AppTestSupport.setUpDevice();
    }

    @After
    public void tearDown() {
        // Null when the test never launched the main screen. The main screen is stopped here but
        // not destroyed.
        if (main != null) {
            main.pause().stop();
        }
        if (picker != null) {
            picker.pause().stop().destroy();
        }
    }

    /** The albums after the grant, cover, name and count; reload on MediaStore change; the empty hint. */
    @Test
    public void albumListFollowsMediaStore() throws IOException {
        // Index 0 is a1, the first Alps item, so the Alps cover is expected to be a1.
        File a1 = addAlbums().get(0);
        MainActivity a = launch(true);
        // Alps counts 2 although its folder holds three files, because notes.txt is written to
        // storage without a MediaStore row.
        waitTiles(a, "Alps (2)", "Beach (3)");
        // The cover is the album's first item, handed to Glide (its request sits in the view's tag).
        Object request = tile(a, "Alps").findViewById(R.id.image_view_album_image).getTag();
        // The model is read from the request's private field and must be a1's file Uri, not a path
        // string.
        assertEquals(Uri.fromFile(a1), ReflectionHelpers.getField(request, "model"));

        // Only a new MediaStore row is added here, with no relaunch, so Zoo (1) can only appear
        // through the tab reloading on the collection change.
        add("Movies/Zoo", "z1");
        waitTiles(a, "Alps (2)", "Beach (3)", "Zoo (1)");

        // A null selection deletes every row of the tab's collection while the files stay on
        // storage, so the empty grid shows the list is built from MediaStore.
        a.getContentResolver().delete(collection(), null, null);
        // With no names this waits for an empty tile list.
        waitTiles(a);
        // Each tab has its own empty-hint view, so the id follows the flag.
        View hint = a.findViewById(video ? R.id.hintMainVideoListLayout : R.id.hintMainPhotoLayout);
        assertTrue(hint.isShown());
    }

    /** A resume without a stop (as after the permission prompt) and its grant leave one MediaStore observer. */
    @Test
    public void resumeKeepsOneMediaStoreObserver() throws IOException {
        addAlbums();
        MainActivity a = launch(true);
        // Pausing and resuming without a stop repeats what the permission dialog does to the
        // activity. Registering on every resume would leave two observers here.
        main.pause().resume();
        AppTestSupport.answerPermissionRequest(a, true);
        waitTiles(a, "Alps (2)", "Beach (3)");
        assertEquals(1, shadowOf(a.getContentResolver()).getContentObservers(collection()).size());
    }

    /** Refused: a denied storage request shows the retry snackbar, then the one that opens the app's settings. */
    @Test
    public void deniedPermissionOffersRetryThenSettings() throws IOException {
        addAlbums();
        // With the rationale flag set, the first refusal leads to the retry snackbar
        // (permission_info) rather than the settings one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // launch(false) refuses the Photos prompt on the video run before switching tabs, and
        // otherwise leaves the prompt for the next line to refuse.
        MainActivity a = launch(false);
        AppTestSupport.answerPermissionRequest(a, false);
        // The request object is kept so the retry can be told apart from it by identity.
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        snackbarAction(a, R.string.permission_info).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        // A different object shows the snackbar action issued a fresh request, not a replay of the
        // old one.
        assertNotSame(first, again);
        assertTrue(asList(again.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // With the rationale flag cleared, the next refusal counts as final, and the settings
        // snackbar (permission_force) is expected instead.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // This answers the request the retry made.
        AppTestSupport.answerPermissionRequest(a, false);
        snackbarAction(a, R.string.permission_force).performClick();
        Intent settings = nextScreen(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + a.getPackageName()), settings.getData());
        // Storage is still refused, so no album was ever loaded.
        assertEquals(asList(), tiles(a));
    }

    /** Tapping an album opens the album screen with that bucket's items. */
    @Test
    public void tappingAlbumOpensItsItems() throws IOException {
        List<File> files = addAlbums();
        MainActivity a = launch(true);
        waitTiles(a, "Alps (2)", "Beach (3)");
        // The click goes to the laid-out child's cover image, because that view carries the tile's
        // listener.
        tile(a, "Beach").findViewById(R.id.image_view_album_image).performClick();
        // nextScreen skips the permission prompts still queued ahead of the album screen.
        Intent open = nextScreen(a);
        assertEquals((video ? InnerVideoSelectActivity.class : InnerImageSelectActivity.class).getName(),
                open.getComponent().getClassName());
        // The screen is built from the started intent itself, so whatever extras name the bucket
        // reach it.
        Activity inner = follow(open).setup().get();
        assertEquals("Beach", text(inner, R.id.toolbarTitle));
        GridView grid = inner.findViewById(R.id.grid_view_image_select);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((MediaItem) grid.getAdapter().getItem(i)).path);
        }
        // Files 2 to 4 are b1, b2 and b3, expected in that order.
        assertEquals(asList(files.get(2).getPath(), files.get(3).getPath(), files.get(4).getPath()), shown);
    }

    /** "+", a name, pick items, Move: they land in storage/name/, MediaStore follows, the album appears. */
    @Test
    public void addAlbumMovesPickedItems() throws IOException {
        List<File> files = addAlbums();
        MainActivity a = launch(true);
        waitTiles(a, "Alps (2)", "Beach (3)");
        MainActivity.btnAddAlbum.performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // Done with an empty name must keep the dialog open and start no screen.
        nameDialog.findViewById(R.id.btnDoneAlbum).performClick();
        assertTrue(nameDialog.isShowing());
        assertNull(nextScreen(a));
        ((EditText) nameDialog.findViewById(R.id.edit1)).setText("Trip");
        nameDialog.findViewById(R.id.btnDoneAlbum).performClick();
        // Only a named album starts the picker.
        Intent pick = nextScreen(a);
        assertEquals((video ? AllVideoActivity.class : AllImageActivity.class).getName(),
                pick.getComponent().getClassName());
        assertFalse(nameDialog.isShowing());

        // The main screen is stopped while the picker runs, as the system would do, and started
        // again at the end to check the reload.
        main.pause().stop();
        ActivityController<Activity> all = follow(pick).setup();
        GridView grid = all.get().findViewById(R.id.grid_view_image_select);
        // 5 is every seeded media item across both albums; notes.txt is not listed.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        // Move with nothing picked is refused with a toast.
        all.get().findViewById(R.id.btnMoveToAlbum).performClick();
        assertEquals(video ? "Select Video." : "Select photo", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            String path = ((MediaItem) grid.getAdapter().getItem(i)).path;
            // a1 and b1 are picked by path wherever they sit, so the test does not depend on the
            // picker's order.
            if (path.equals(files.get(0).getPath()) || path.equals(files.get(2).getPath())) {
                grid.performItemClick(null, i, i);
            }
        }
        all.get().findViewById(R.id.btnMoveToAlbum).performClick();
        // This runs the move's posted result, after which the picker finishes itself.
        AppTestSupport.idle();
        assertTrue(all.get().isFinishing());
        all.pause().stop().destroy();

        assertFalse(files.get(0).exists());
        assertFalse(files.get(2).exists());
        assertTrue(AppTestSupport.storage("Trip/a1" + ext).isFile());
        assertTrue(AppTestSupport.storage("Trip/b1" + ext).isFile());
        // Rows come back sorted by _data, so the moved a1 and b1 sort last under Trip. The
        // original paths are gone, so MediaStore was updated and not only added to.
        assertEquals(asList("DCIM/Alps/a2", "Pictures/Beach/b2", "Pictures/Beach/b3", "Trip/a1", "Trip/b1"), rows());

        main.start().resume();
        // Starting the main screen again raises a new storage request, which is allowed here.
        AppTestSupport.answerPermissionRequest(a, true);
        // Counts drop to 1 and 2 in the source albums, and the Trip album appears with the 2 moved
        // items.
        waitTiles(a, "Alps (1)", "Beach (2)", "Trip (2)");
    }

    /** The picker on a device with no items: the scan ends in an empty grid, and Move asks for a selection. */
    @Test
    public void pickerWithNoItemsShowsEmptyGrid() {
        // picker() targets storage/Trip/ on a device with nothing seeded.
        Activity pick = picker();
        GridView grid = pick.findViewById(R.id.grid_view_image_select);
        AppTestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
        // The progress bar ends up INVISIBLE, not GONE, once the scan finishes.
        assertEquals(View.INVISIBLE, pick.findViewById(R.id.progress_bar_image_select).getVisibility());
        pick.findViewById(R.id.btnMoveToAlbum).performClick();
        assertEquals(video ? "Select Video." : "Select photo", ShadowToast.getTextOfLatestToast());
    }

    /** The picker with storage refused: nothing is listed, and Move asks for a selection instead of crashing. */
    @Test
    public void pickerWithStorageRefusedAsksForSelection() {
        // Both grants are revoked, so the picker raises its own request, which the next line
        // refuses.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity pick = picker();
        AppTestSupport.answerPermissionRequest(pick, false);
        pick.findViewById(R.id.btnMoveToAlbum).performClick();
        assertEquals(video ? "Select Video." : "Select photo", ShadowToast.getTextOfLatestToast());
    }

    /** Move with two picked items of one name: one moves, the other is not written over it, and that is said. */
    @Test
    public void moveKeepsItemWhoseNameIsTaken() throws IOException {
        // Both files are named p plus the extension in different folders, so both map to the same
        // target, Trip/p.
        File alps = add("DCIM/Alps", "p");
        File beach = add("Pictures/Beach", "p");
        Activity pick = picker();
        GridView grid = pick.findViewById(R.id.grid_view_image_select);
        // The test waits for both items to be listed.
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        pick.findViewById(R.id.btnMoveToAlbum).performClick();
        AppTestSupport.idle();
        assertEquals("Some " + (video ? "videos" : "photos") + " could not be moved.", ShadowToast.getTextOfLatestToast());
        // Exactly one original remains. Which one is not fixed, because the picker's order is not
        // relied on.
        assertTrue(alps.exists() != beach.exists());
        assertTrue(AppTestSupport.storage("Trip/p" + ext).isFile());
    }

    /** The sort dialog reorders the grid and its choice is kept for the next launch. */
    @Test
    public void sortChoiceReordersAndIsKept() throws IOException {
        addAlbums();
        MainActivity a = launch(true);
        waitTiles(a, "Alps (2)", "Beach (3)");
        Dialog sort = openSort();
        ((RadioButton) sort.findViewById(R.id.lastmodified)).performClick();
        sort.findViewById(R.id.btnSelectSort).performClick();
        waitTiles(a, "Beach (3)", "Alps (2)");
        sort = openSort();
        ((RadioButton) sort.findViewById(R.id.descending)).performClick();
        sort.findViewById(R.id.btnSelectSort).performClick();
        waitTiles(a, "Alps (2)", "Beach (3)");
        sort = openSort();
        ((RadioButton) sort.findViewById(R.id.name)).performClick();
        sort.findViewById(R.id.btnSelectSort).performClick();
        waitTiles(a, "Beach (3)", "Alps (2)");
        // The test checks the exact stored string under the key Typeofsorting, spelled as it
        // stands.
        assertEquals("Desending", PhotoPrefs.getPref(a, "Typeofsorting"));

        // Destroying the screen and launching a new one shows that the choice is read back from
        // preferences, not kept in memory.
        main.pause().stop().destroy();
        MainActivity again = launch(true);
        waitTiles(again, "Beach (3)", "Alps (2)");
        sort = openSort();
        assertTrue(((RadioButton) sort.findViewById(R.id.name)).isChecked());
        assertTrue(((RadioButton) sort.findViewById(R.id.descending)).isChecked());
    }

    /** The album menu's Details, Rename (refused when empty) and Delete, on storage and in MediaStore. */
    @Test
    public void albumMenuDetailsRenameDelete() throws IOException {
        List<File> files = addAlbums();
        MainActivity a = launch(true);
        waitTiles(a, "Alps (2)", "Beach (3)");
        // The Alps folder is taken from a1's parent.
        File alps = files.get(0).getParentFile();

        Dialog details = menu(a, "Alps", "Details");
        assertEquals("Alps", text(details, R.id.txtAlbumName));
        assertEquals(alps.getPath(), text(details, R.id.txtAlbumPath));
        // Only a1 and a2 are summed: the 5000 bytes of notes.txt in the same folder are not
        // counted.
        assertEquals(FileUtils.formatFileSize(a, files.get(0).length() + files.get(1).length()),
                text(details, R.id.txtAlbumSize));
        // The item count likewise counts media only: 2, not 3.
        assertEquals("2 Files.", text(details, R.id.txtAlbumItem));
        // The folder date was set in addAlbums to a whole second, so the Date string compares
        // exactly.
        assertEquals(new Date(alps.lastModified()).toString(), text(details, R.id.txtAlbumCreatedOn));
        details.findViewById(R.id.btnCloseDialog).performClick();

        Dialog rename = menu(a, "Beach", "Rename");
        ((EditText) rename.findViewById(R.id.edit1)).setText("");
        rename.findViewById(R.id.btnDoneRename).performClick();
        assertTrue(rename.isShowing());
        assertTrue(files.get(2).exists());
        ((EditText) rename.findViewById(R.id.edit1)).setText("Sea");
        rename.findViewById(R.id.btnDoneRename).performClick();
        AppTestSupport.idle();
        // The whole Beach folder is renamed to Pictures/Sea and stays under Pictures.
        assertFalse(files.get(2).getParentFile().exists());
        assertTrue(AppTestSupport.storage("Pictures/Sea/b3" + ext).isFile());
        waitTiles(a, "Alps (2)", "Sea (3)");

        Dialog delete = menu(a, "Alps", "Delete");
        // btndeleteimage is the dialog's confirming button.
        delete.findViewById(R.id.btndeleteimage).performClick();
        AppTestSupport.idle();
        // The folder itself is gone, notes.txt included, so the delete removes non-media files
        // too.
        assertFalse(alps.exists());
        waitTiles(a, "Sea (3)");
        // The Alps rows are removed, and the Sea rows carry the renamed paths.
        assertEquals(asList("Pictures/Sea/b1", "Pictures/Sea/b2", "Pictures/Sea/b3"), rows());
    }

    /** Rename with the name left as it is keeps the album's items, on storage and in MediaStore. */
    @Test
    public void renameToSameNameKeepsItems() throws IOException {
        List<File> files = addAlbums();
        MainActivity a = launch(true);
        waitTiles(a, "Alps (2)", "Beach (3)");
        // Done is tapped without editing, so the field still holds Beach.
        menu(a, "Beach", "Rename").findViewById(R.id.btnDoneRename).performClick();
        AppTestSupport.idle();
        assertTrue(files.get(2).isFile());
        // Renaming a folder onto itself must lose no file and no row.
        assertEquals(asList("DCIM/Alps/a1", "DCIM/Alps/a2", "Pictures/Beach/b1", "Pictures/Beach/b2", "Pictures/Beach/b3"),
                rows());
        waitTiles(a, "Alps (2)", "Beach (3)");
    }

    /**
     * Photos are filled with red. The name gets the tab's extension.
     */
    private File add(String album, String name) throws IOException {
        return video ? AppTestSupport.addVideo(album, name + ext)
                : AppTestSupport.addPhoto(album, name + ext, Color.RED);
    }

    /** a1, a2 (DCIM/Alps, newer, with notes.txt of 5000 bytes), b1, b2, b3 (Pictures/Beach, a day older). */
    private List<File> addAlbums() throws IOException {
        // The order of the returned list (a1, a2, b1, b2, b3 at indexes 0 to 4) is what the tests
        // index into.
        List<File> files = new ArrayList<>(asList(add("DCIM/Alps", "a1"), add("DCIM/Alps", "a2"),
                add("Pictures/Beach", "b1"), add("Pictures/Beach", "b2"), add("Pictures/Beach", "b3")));
        // notes.txt is written straight to storage and never registered, so it exists on disk but
        // not in MediaStore.
        try (FileOutputStream out = new FileOutputStream(AppTestSupport.storage("DCIM/Alps/notes.txt"))) {
            out.write(new byte[5000]);
        }
        // This truncates to a whole second (12_345 ms becomes 12_000), so the lastModified read
        // back later equals the value set, even on file systems that drop milliseconds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        AppTestSupport.storage("DCIM/Alps").setLastModified(now);
        // Beach is set one day earlier, which the last-modified sort relies on.
        AppTestSupport.storage("Pictures/Beach").setLastModified(now - 86_400_000L);
        return files;
    }

    /** From the launcher, then the Videos tab for the video cases; allow answers the storage requests. */
    private MainActivity launch(boolean allow) {
        // setup runs create, start and resume, and the Photos tab asks for storage during them.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // The Photos tab asks first even on video runs. That prompt gets allow's answer, then the
        // Videos tab is selected and asks again.
        if (video) {
            AppTestSupport.answerPermissionRequest(a, allow);
            AppTestSupport.selectTab(a, 1);
        }
        // This answers the shown tab's request: Photos, or Videos after the switch.
        if (allow) {
            AppTestSupport.answerPermissionRequest(a, true);
        }
        return a;
    }

    /** The next screen the app started, past the system's permission prompts. */
    private static Intent nextScreen(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Permission prompts are system screens, not the app's, so they are skipped.
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    /** The picker that "+" opens for the album Trip. */
    Activity picker() {
        // The albumPath extra ends with a slash and names storage/Trip/, the album the picker
        // moves into.
        picker = follow(new Intent(RuntimeEnvironment.getApplication(), video ? AllVideoActivity.class
                : AllImageActivity.class).putExtra("albumPath", AppTestSupport.storage("Trip").getPath() + "/")).setup();
        return picker.get();
    }

    /** The next screen, built with the intent the app started. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> follow(Intent intent) {
        try {
            // The class name comes from the intent, so the unchecked cast gives buildActivity its
            // type.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The tab's MediaStore collection. */
    private Uri collection() {
        return video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /** The tab's MediaStore rows, as storage-relative paths without the extension, in path order. */
    private List<String> rows() {
        // The trailing slash is kept in root so that stripping it leaves a relative path such as
        // DCIM/Alps/a1.
        String root = AppTestSupport.storage("").getPath() + "/";
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(collection(), new String[]{"_data"}, null, null, "_data")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0).replace(root, "").replace(ext, ""));
            }
        }
        return rows;
    }

    /** Each grid tile as the user reads it: "name (count)". */
    private static List<String> tiles(Activity a) {
        GridView grid = a.findViewById(R.id.grid_view_album_select);
        List<String> tiles = new ArrayList<>();
        // A null adapter before the first load yields an empty list, not an exception.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // With no convertView, getView builds a fresh row, so this works before the grid is
            // laid out.
            View v = grid.getAdapter().getView(i, null, grid);
            // The size view holds the bracketed count, so a tile reads as, for example, "Alps
            // (2)".
            tiles.add(text(v, R.id.text_view_album_name) + " " + text(v, R.id.text_view_album_size));
        }
        return tiles;
    }

    private static void waitTiles(Activity a, String... expected) {
        try {
            // waitFor polls the looper and throws AssertionError when time runs out.
            AppTestSupport.waitFor(() -> tiles(a).equals(asList(expected)));
        } catch (AssertionError e) {
            // On a timeout the lists are compared once more, so the failure shows the expected and
            // the actual tiles.
            assertEquals(asList(expected), tiles(a));
        }
    }

    /** The grid's own child for the named album (laid out on screen). */
    private static View tile(Activity a, String name) {
        GridView grid = a.findViewById(R.id.grid_view_album_select);
        // Measuring and laying out the grid creates its children. Clicks need those attached
        // children, because rows built by getView are detached copies.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Only laid-out children are searched, so an album outside the laid-out area ends in the
        // error below.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.text_view_album_name).equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name + " in " + tiles(a));
    }

    /** Taps the album's ⋮ and the named item of the popup menu; returns the dialog it opens. */
    private static Dialog menu(Activity a, String album, String item) {
        // The ⋮ button opens a popup, and idling lets it show.
        tile(a, album).findViewById(R.id.btnMoreDetails).performClick();
        AppTestSupport.idle();
        // The menu's entries are read from the first ListView in the latest popup's content.
        ListView list = AppTestSupport.find(
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                // The adapter's own id is passed, as a real tap would pass it.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                AppTestSupport.idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private static Dialog openSort() {
        // btnSortAlbum is a static field of MainActivity, so the button of the latest created
        // screen is tapped.
        MainActivity.btnSortAlbum.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The action button of the shown snackbar with the given text. */
    private static View snackbarAction(Activity a, int textId) {
        // The main looper's clock is moved on by a second, so posted snackbar work has run before
        // the view tree is searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        List<View> texts = new ArrayList<>();
        // Every snackbar text in the window is gathered, because more than one snackbar may still
        // be attached.
        collect(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, texts);
        View shown = null;
        for (View t : texts) {
            if (((TextView) t).getText().toString().equals(a.getString(textId))) {
                // The last match wins, and its action button is found through the text view's
                // parent.
                shown = ((View) t.getParent()).findViewById(com.google.android.material.R.id.snackbar_action);
            }
        }
        assertTrue("no snackbar " + a.getString(textId), shown != null);
        return shown;
    }

    private static void collect(View v, int id, List<View> out) {
        // This walks depth-first, the parent before its children, so out keeps tree order.
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
