package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;



import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.stub.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What every test and the start need: the MediaStore stand-in, the storage permission, sample media. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Registers the MediaStore stand-in, grants storage as a user would, and runs AsyncTasks in line. */
    public static void setUpDevice() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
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
