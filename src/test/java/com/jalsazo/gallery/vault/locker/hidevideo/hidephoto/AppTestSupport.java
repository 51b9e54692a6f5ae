/*
 * Static helpers that the test classes share. setUpDevice must run before each test: it registers
 * the MediaStore provider, grants storage, makes AsyncTask run in line and points the app's static
 * storage paths at fresh storage. The add methods write files under external storage and register
 * them. The permission helpers answer prompts by reading the intents the activity started, while
 * idle and waitFor drive the main looper that background results arrive on. The remaining methods
 * launch screens, tap tabs, tiles and dialogs, and read views, grids and MediaStore rows.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.stub.MediaStoreProvider;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What every test and the start need: the MediaStore stand-in, the storage permission, sample media; and the steps
 * and look-ups that several tests share (launching, tabs, album screens, dialogs).
 */
public final class AppTestSupport {

    /**
     * Private, so the class only offers static members.
     */
    private AppTestSupport() {
    }

    /** Registers the MediaStore stand-in, grants storage as a user would, runs AsyncTasks in line. */
    public static void setUpDevice() {
        // The provider is registered under the media authority, the one MediaStore URIs use, so
        // the app's queries reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runnable::run runs each task's background work on the calling thread; its result still
        // arrives through the main looper, which is why tests call idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // StoragePaths and FileProvider's roots are kept per JVM: point them at this test's fresh storage.
        StoragePaths.imageDir = storage(".PhotoGallery1/image/").getPath() + "/";
        // Both paths keep a trailing slash.
        StoragePaths.videoDir = storage(".PhotoGallery1/video/").getPath() + "/";
        // Clearing FileProvider's cache of path setups makes the next lookup build them again
        // against this test's storage root.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    public static File storage(String path) {
        // Paths are relative to external storage; an empty path gives the storage root itself.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** A small JPEG at storage/album/name, registered in MediaStore. */
    public static File addPhoto(String album, String name, int color) throws IOException {
        File file = storage(album + "/" + name);
        // This creates the album folder when it is missing.
        file.getParentFile().mkdirs();
        // The image is a 16 by 16 bitmap filled with the one color, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return register(file);
    }

    /** A small file at storage/album/name standing for a video, registered in MediaStore. */
    public static File addVideo(String album, String name) throws IOException {
        File file = storage(album + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        return register(file);
    }

    private static File register(File file) {
        // Returns the same File, so the add methods can hand it back to their callers.
        MediaStoreProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), file);
        return file;
    }

    /** Runs what is queued on the main looper, AsyncTask results included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's last permission request as a user who taps Allow. */
    public static void allowPermissionRequest(Activity activity) {
        answerPermissionRequest(activity, true);
    }

    /**
     * Answers the activity's last permission prompt through its result, as the system does: that also ends the
     * request in flight, so the app's next request is asked again instead of refused at once.
     */
    public static void answerPermissionRequest(Activity activity, boolean allow) {
        Intent prompt = null;
        // This drains every queued started intent and keeps the last permission prompt, so any
        // other screen queued before it is dropped too.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            prompt = "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()) ? i : prompt;
        }
        // A prompt must be queued; otherwise prompt is null here and the call fails.
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so with allow every result is
        // granted.
        int[] results = new int[names.length];
        if (!allow) {
            // Refusing also revokes the app-level grant, so later permission checks agree with the
            // answer.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivering the prompt's result with RESULT_OK and the names and results extras ends the
        // request in flight the way the system would.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /** Runs the main looper until the condition holds (background loads post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        // 200 rounds with 10 ms sleeps allow about 2 seconds, plus idle time, before failing.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    public static int[] sampleColors() {
        return new int[]{Color.RED, Color.BLUE, Color.GREEN};
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches the app, leaving the Photos tab's storage request unanswered. */
    public static MainActivity launch() {
        // Idling runs the launch's posted work, including the Photos tab's storage request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // This clears every queued started intent, not only the prompt.
        shadowOf(main).clearNextStartedActivities(); // the Photos tab's storage request
        return main;
    }

    /** Launches the app and allows storage; with videosTab, opens the Videos tab and allows storage there too. */
    public static MainActivity launchAllowingStorage(boolean videosTab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowPermissionRequest(main);
        if (videosTab) {
            selectTab(main, 1);
            allowPermissionRequest(main);
        }
        return main;
    }

    /** Selects the tab at position (Photos, Videos, Private) as the app's code does. */
    public static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(position).select();
        idle();
    }

    /** Taps the tab at position as a user does; returns the fragment it shows. */
    public static Fragment tapTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(position).view.performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * PIN 1234 set (as PinLock saves it), launch, Private tab, the PIN on the pad: the vault shows. With allowStorage
     * the Photos tab's storage request is allowed first, else it is left unanswered.
     */
    public static MainActivity unlockVault(boolean allowStorage) {
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Lock status 1 and the PIN as a list of four digit strings are written before launch, so
        // the vault asks for 1234.
        prefs.putInt("isLockStatus", 1);
        prefs.putStringList("currentPassword", new ArrayList<>(Arrays.asList("1", "2", "3", "4")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (allowStorage) {
            allowPermissionRequest(main);
        } else {
            // Without allowStorage, idling runs the start's work and leaves the prompt unanswered.
            idle();
        }
        // Tab 2 is the Private tab, which shows the PIN pad.
        selectTab(main, 2);
        for (int id : new int[]{R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3, R.id.btnNumber4}) {
            // The digits are tapped in the stored order.
            main.findViewById(id).performClick();
        }
        idle();
        return main;
    }

    /** Taps the confirming button (btndeleteimage: Delete, Unhide) of the latest dialog and runs what it started. */
    public static void confirm() {
        // The button is looked up on the latest dialog only.
        ShadowDialog.getLatestDialog().findViewById(R.id.btndeleteimage).performClick();
        idle();
    }

    /** Waits for the named album on the shown tab's grid and taps it; returns the album screen's intent. */
    public static Intent tapAlbum(MainActivity main, String name) {
        GridView albums = main.findViewById(R.id.grid_view_album_select);
        // The test waits until the adapter exists and lists the album.
        waitFor(() -> albums.getAdapter() != null && findAlbum(albums, name) >= 0);
        // The click goes to a freshly built row's cover image, which relies on the listener being
        // set in getView.
        albums.getAdapter().getView(findAlbum(albums, name), null, albums).findViewById(R.id.image_view_album_image).performClick();
        // The queue is not filtered, so an unanswered permission prompt queued earlier would be
        // returned instead.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Taps the first album on the shown tab, then its item at position; returns the album screen, which has started
     * the viewer or player.
     */
    public static Activity tapAlbumItem(MainActivity main, Class<? extends Activity> albumScreen, int position) {
        // Position 0 is the first album in the tab's current order.
        tapTile(main.findViewById(R.id.grid_view_album_select), 0, R.id.image_view_album_image);
        // The album screen is built from the intent the tap started.
        Activity album = Robolectric.buildActivity(albumScreen, shadowOf(main).getNextStartedActivity()).setup().get();
        tapTile(album.findViewById(R.id.grid_view_image_select), position, R.id.image_view_image_select);
        return album;
    }

    /** Waits until the grid has laid out the tile at position, then taps the tile's view with viewId. */
    public static void tapTile(GridView grid, int position, int viewId) {
        // The test waits until the child exists: position 3 needs at least 4 laid-out children.
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).findViewById(viewId).performClick();
    }

    /** The position of the named album in an album grid (a tab's, or a move / copy picker's); -1 if absent. */
    private static int findAlbum(GridView albums, String name) {
        ListAdapter adapter = albums.getAdapter();
        // Names are compared on freshly built rows, so this works on grids in dialogs that were
        // never laid out.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text(adapter.getView(i, null, albums), R.id.text_view_album_name).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** On an album screen (InnerImageSelectActivity, InnerVideoSelectActivity): the image of the item at position. */
    public static View itemImage(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.image_view_image_select);
    }

    /** On an album screen: the file names of its items, in grid order. */
    public static List<String> shown(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Only the file name is kept, without its folder.
            names.add(new File(((MediaItem) grid.getAdapter().getItem(i)).path).getName());
        }
        return names;
    }

    /** On an album screen: which items show as selected, in grid order. */
    public static List<Boolean> selected(GridView grid) {
        List<Boolean> flags = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A visible view_alpha overlay is what marks an item as selected.
            flags.add(grid.getAdapter().getView(i, null, grid).findViewById(R.id.view_alpha).getVisibility() == View.VISIBLE);
        }
        return flags;
    }

    /**
     * On an album screen: through the given action (move, copy), picks the target album in the picker and pastes in
     * its contents dialog; returns that dialog.
     */
    public static Dialog pasteInto(Activity album, int action, String target) {
        // The action button opens the album-picker dialog.
        album.findViewById(action).performClick();
        GridView albums = ShadowDialog.getLatestDialog().findViewById(R.id.albumGridView);
        // The target's position is passed with id 0. An absent target gives -1.
        albums.performItemClick(null, findAlbum(albums, target), 0);
        Dialog contents = ShadowDialog.getLatestDialog();
        // Tapping an album opens its contents dialog, which must carry the target's name as its
        // title.
        assertEquals(target, text(contents, R.id.toolbarTitle));
        contents.findViewById(R.id.btnPaste).performClick();
        idle();
        return contents;
    }

    /** MediaStore's paths in the collection (images or videos) in the storage folder, by name. */
    public static List<String> rows(Uri collection, String folder) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                collection, new String[]{"_data"}, "_data LIKE ?",
                new String[]{storage(folder).getPath() + "/%"}, "_display_name COLLATE NOCASE")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** How many rows the collection holds for the file. */
    public static int mediaRows(Uri collection, File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(collection, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    /** Taps the viewer's or player's Share: a chooser around one SEND of the given type; returns the stream it sends. */
    public static Uri shareUri(Activity screen, String type) {
        screen.findViewById(R.id.btnShareImage).performClick();
        // The chooser carries the SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The file name a content URI's provider gives. */
    public static String displayName(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // The provider must return at least one row.
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
    }

    /** What the viewer's or player's Details dialog shows: name, path, size, date. */
    public static List<String> details(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // The order is name, path, size, date.
        for (int id : new int[]{R.id.txtImageName, R.id.txtImagePath, R.id.txtImageSize, R.id.txtImageDate}) {
            texts.add(text(dialog, id));
        }
        return texts;
    }

    /**
     * The three text overloads look the id up from a view, a dialog or an activity and read its
     * text.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the tree under root (root included). */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first, then its children depth-first. Null if no view of the
        // type is found.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
