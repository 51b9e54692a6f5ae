/*
 * Robolectric tests of the VideoEditor player. A test reaches it either through the Videos tab's
 * album screen or from the vault grid, then hands the started intent to start, which builds the
 * activity, caches its views and waits for the thumbnail load. touch fakes taps and horizontal
 * swipes on the image switcher. playedTo seeks the VideoView and registers a decoder frame for
 * that moment, so the assert helpers can check that pausing shows exactly that still and that
 * resuming continues from it.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.request.Request;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerVideoSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.VideoEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The video player opened from an album (Videos tab) and from the vault. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * The album's videos in creation order; a test takes the one at a tapped position as
     * videos.get(position).
     */
    private final List<File> videos = new ArrayList<>();
    private ActivityController<VideoEditor> controller;
    private VideoEditor player;
    private TextView counter;
    private VideoView video;
    private ImageView thumb, playIcon;
    private View toolbar;

    /**
     * Reads the counter, shown as current/total, for example 2/3.
     */
    private String count() {
        return counter.getText().toString();
    }

    @Before
    public void setUp() {
        AppTestSupport.setUpDevice();
    }

    /** Videos tab -> the album "Movies" with count videos -> tap the one at position: the player. */
    private void openFromAlbum(int count, int position) throws Exception {
        // Creates clip_0.mp4 up to clip_(count-1).mp4 in Movies before the app starts, so the
        // album lists them all.
        for (int i = 0; i < count; i++) {
            videos.add(AppTestSupport.addVideo("Movies", "clip_" + i + ".mp4"));
        }
        MainActivity main = AppTestSupport.launchAllowingStorage(true);
        Activity inner = AppTestSupport.tapAlbumItem(main, InnerVideoSelectActivity.class, position);
        start(shadowOf(inner).getNextStartedActivity());
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        controller = Robolectric.buildActivity(VideoEditor.class, intent).setup();
        player = controller.get();
        counter = player.findViewById(R.id.txtCurrentImageNo);
        video = player.findViewById(R.id.videoview);
        thumb = player.findViewById(R.id.videothumb);
        playIcon = player.findViewById(R.id.imgPlay);
        toolbar = player.findViewById(R.id.my_toolbar);
        settleThumbnail();
    }

    /** Lets the still of the shown video finish loading before the user touches it. */
    private void settleThumbnail() {
        // The load counts as settled once the thumbnail's tag is not a Glide request (null, for
        // instance) or its request has stopped running.
        AppTestSupport.waitFor(() -> !(thumb.getTag() instanceof Request) || !((Request) thumb.getTag()).isRunning());
    }

    /** A finger on the player moving by dx (0: a tap), a while after the last touch. */
    private void touch(float dx) {
        // Advances the main looper clock by a second and runs whatever came due, so work posted by
        // the previous touch finishes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View surface = player.findViewById(R.id.imageSwitcher);
        // The finger starts dx/2 left of centre and ends dx/2 right of it. With width 400 and dx
        // -200 it goes from x 300 to x 100; a negative dx swipes left.
        float x = surface.getWidth() / 2f - dx / 2, y = surface.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart cover dx in fifths. A tap sends only down and up, and the up
        // comes at 60 ms, after the last move at 50 ms.
        for (int i = 1; i <= 5 && dx != 0; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppTestSupport.idle();
        settleThumbnail();
    }

    private void assertPausedOn(Bitmap frame) {
        // When paused, the video view is hidden and the thumbnail shows the given frame, compared
        // pixel by pixel with sameAs, under the play icon and the toolbar.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertTrue(frame.sameAs(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
        assertEquals(View.VISIBLE, playIcon.getVisibility());
        assertEquals(R.drawable.ic_btn_play, shadowOf(playIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    private void assertPlaying(File file) {
        // While playing, the play icon is INVISIBLE rather than GONE and the toolbar is hidden.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(file.getPath(), shadowOf(video).getVideoPath());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, playIcon.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    /** The player has reached ms; the decoder has a still for that moment. */
    private Bitmap playedTo(File file, int ms) {
        // Frames are keyed in microseconds, so 2500 ms is registered at 2,500,000. A pause at that
        // position must show this magenta 5 by 3 bitmap.
        video.seekTo(ms);
        Bitmap frame = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), ms * 1000L, frame);
        return frame;
    }

    /** Tap plays, tap pauses (still frame, play icon, bars), tap resumes; swipes move and count. */
    @Test
    public void tapPlaysPausesResumesAndSwipesMoveBetweenVideos() throws Exception {
        openFromAlbum(3, 0);
        assertEquals("1/3", count());
        assertEquals(View.VISIBLE, playIcon.getVisibility());

        touch(0);
        assertPlaying(videos.get(0));
        Bitmap frame = playedTo(videos.get(0), 2500);
        touch(0);
        assertPausedOn(frame);
        touch(0);
        assertPlaying(videos.get(0));
        // Resuming continues from the seeked position instead of restarting.
        assertEquals(2500, video.getCurrentPosition());

        // A left swipe moves to the next video, stopped, with its play icon showing.
        touch(-200);
        assertEquals("2/3", count());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, playIcon.getVisibility());
        // Two more left swipes from 2/3 still end on 3/3, so swiping past the last video does not
        // wrap. A right swipe goes back one.
        touch(-200);
        touch(-200);
        assertEquals("3/3", count());
        touch(200);
        assertEquals("2/3", count());
        touch(0);
        assertPlaying(videos.get(1));
    }

    /** Share sends the shown video as a video through the FileProvider; Details names it. */
    @Test
    public void shareAsVideoAndDetails() throws Exception {
        openFromAlbum(2, 1);
        File shown = videos.get(1);
        Uri uri = AppTestSupport.shareUri(player, "video/*");
        // Sharing goes through the app's FileProvider authority and keeps the file name.
        assertEquals("com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", uri.getAuthority());
        assertEquals("clip_1.mp4", AppTestSupport.displayName(uri));

        player.findViewById(R.id.btnImageDetails).performClick();
        // Details lists name, path, size and the modification date in the form Date.toString
        // gives.
        assertEquals(Arrays.asList("clip_1.mp4", shown.getPath(), "0.00 KB", new Date(shown.lastModified()).toString()),
                AppTestSupport.details(ShadowDialog.getLatestDialog()));
    }

    /** From the vault: a video paused by a tap stays paused while Share's chooser is open; a tap resumes it. */
    @Test
    public void vaultVideoPausedStaysPausedAcrossShare() throws Exception {
        File hidden = AppTestSupport.storage(".PhotoGallery1/video/secret.mp4");
        hidden.getParentFile().mkdirs();
        // Writes a few bytes so the vault video is a non-empty file.
        try (FileOutputStream out = new FileOutputStream(hidden)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        MainActivity main = AppTestSupport.unlockVault(true);
        main.findViewById(R.id.btnPrivateVideos).performClick();
        AppTestSupport.idle();
        AppTestSupport.tapTile(main.findViewById(R.id.grid_view_private_video_album), 0, R.id.hide_photo_row_image);
        start(shadowOf(main).getNextStartedActivity());
        assertEquals("1/1", count());

        touch(0);
        assertPlaying(hidden);
        Bitmap frame = playedTo(hidden, 1200);
        touch(0);
        assertPausedOn(frame);
        // Share hands out a content URI rather than a file path.
        assertEquals("content", AppTestSupport.shareUri(player, "video/*").getScheme());
        // Pausing and resuming the activity, as when the chooser covers it and then leaves, must
        // not restart playback: the player stays paused on the same still.
        controller.pause().resume();
        AppTestSupport.idle();
        assertPausedOn(frame);
        touch(0);
        assertPlaying(hidden);
        // The next tap resumes from 1200 ms.
        assertEquals(1200, video.getCurrentPosition());
    }
}
