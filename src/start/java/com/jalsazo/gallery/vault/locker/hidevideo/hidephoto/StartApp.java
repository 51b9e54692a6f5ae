/*
 * Launches the main screen in Robolectric on a seeded device and saves a picture of it. Sample
 * photos go into two folders and two videos into one, then the main activity is set up, its
 * permission request is granted, and the test waits for the album grid to fill. After that, the
 * main looper is pumped while image loading runs in real time. The decor view is drawn twice
 * around one second of looper time, and the result is written as a PNG under target/start.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): launches the manifest's launcher activity in Robolectric with the MediaStore stand-in, the
 * storage permission granted and a few sample photos and videos, then writes a PNG of the first screen.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.setUpDevice();
        int[] colors = AppTestSupport.sampleColors();
        for (int i = 0; i < colors.length; i++) {
            AppTestSupport.addPhoto("DCIM/Camera", "IMG_" + i + ".jpg", colors[i]);
            // Each Trips photo takes the next sample color, wrapping with the modulo, so photos at
            // the same index in the two folders differ: with three colors, trip_2 gets colors[0].
            AppTestSupport.addPhoto("Pictures/Trips", "trip_" + i + ".jpg", colors[(i + 1) % colors.length]);
        }
        AppTestSupport.addVideo("Movies", "clip_1.mp4");
        AppTestSupport.addVideo("Movies", "clip_2.mp4");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.allowPermissionRequest(activity);
        GridView albums = activity.findViewById(R.id.grid_view_album_select);
        AppTestSupport.waitFor(() -> albums.getChildCount() > 0);
        // Covers load on Glide's threads and fade in on the main looper's clock.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only advances the looper's clock, so the real sleep gives other threads time
            // to finish. Twenty rounds give about two seconds of looper time and one second of
            // wall time.
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view, which has its size because setup() laid out the
        // window; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The covers' cross-fade starts on its first frame: draw once, let it run, then draw the screen.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/start if it is
        // missing.
        File png = new File("target/start/main-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: the first screen is in " + png);
    }
}
