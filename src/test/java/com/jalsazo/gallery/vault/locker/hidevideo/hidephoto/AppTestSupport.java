package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;



import androidx.core.content.FileProvider;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.stub.MediaStoreProvider;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What every test and the start need: the MediaStore stand-in, the storage permission, sample media. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Registers the MediaStore stand-in, grants storage as a user would, runs AsyncTasks in line. */
    public static void setUpDevice() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // StoragePaths and FileProvider's roots are kept per JVM: point them at this test's fresh storage.
        StoragePaths.imageDir = storage(".PhotoGallery1/image/").getPath() + "/";
        StoragePaths.videoDir = storage(".PhotoGallery1/video/").getPath() + "/";
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** A small JPEG at storage/album/name, registered in MediaStore. */
    public static File addPhoto(String album, String name, int color) throws IOException {
        File file = storage(album + "/" + name);
        file.getParentFile().mkdirs();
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
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            prompt = "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()) ? i : prompt;
        }
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (!allow) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /** Runs the main looper until the condition holds (background loads post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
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
}
