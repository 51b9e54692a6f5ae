/*
 * Drives the image viewer under Robolectric end to end and checks the page counter, the pager, the
 * image matrix, files on disk and MediaStore rows. Each test seeds image files, then opens the
 * viewer from an album screen or from the vault grid. It then acts on the viewer with hand-built
 * touch events, button clicks and dialog taps. The helpers share per-test state: photos lists the
 * seeded files, and show() must run before anything reads viewer, pager or counter. Every touch or
 * click helper idles the main looper afterwards, so posted work, dialogs and scrolling are
 * finished before the next assertion.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ImageEditor;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerImageSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.StoragePaths;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.TouchImageView;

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
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The image viewer opened from an album (Photos tab) and from the vault. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    /**
     * Filled by openFromAlbum in index order, so photos.get(i) is IMG_i.jpg; the vault test leaves
     * it empty.
     */
    private final List<File> photos = new ArrayList<>();
    private ImageEditor viewer;
    private ViewPager pager;
    private TextView counter;

    /**
     * The counter reads "current/total", for example "3/4" on the third of four pages.
     */
    private String count() {
        return counter.getText().toString();
    }

    @Before
    public void setUp() {
        AppTestSupport.setUpDevice();
    }

    /** Photos tab -> the album "Trip" with count photos -> tap the one at position: the viewer. */
    private void openFromAlbum(int count, int position) throws Exception {
        // Colours cycle by i % 3, so with four photos IMG_3 gets the same sample colour as IMG_0.
        for (int i = 0; i < count; i++) {
            photos.add(AppTestSupport.addPhoto("Pictures/Trip", "IMG_" + i + ".jpg", AppTestSupport.sampleColors()[i % 3]));
        }
        MainActivity main = AppTestSupport.launchAllowingStorage(false);
        show(AppTestSupport.tapAlbumItem(main, InnerImageSelectActivity.class, position));
    }

    /** Builds the viewer from the intent the screen started. */
    private void show(Activity from) {
        // The viewer is built from the very intent the app started, so it receives the same
        // extras; getNextStartedActivity takes that intent off the queue, so one start feeds
        // exactly one show().
        viewer = Robolectric.buildActivity(ImageEditor.class, shadowOf(from).getNextStartedActivity()).setup().get();
        AppTestSupport.idle();
        pager = viewer.findViewById(R.id.container);
        counter = viewer.findViewById(R.id.txtCurrentImageNo);
    }

    /** A finger dragged across the view from fromX to toX and lifted. */
    private static void drag(View view, float fromX, float toX) {
        // Only x changes; the finger stays at mid-height.
        float y = view.getHeight() / 2f;
        // DOWN at t, ten MOVEs 10 ms apart, UP at t+110, so the pager measures a 110 ms gesture;
        // on a 1000 px view, 900 to 100 moves 80 px per step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // A second of looper time runs the posted and timed work the release starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The frames the screen would draw meanwhile let a page change finish scrolling; the next frame then ends
        // the scroll (the pager settles and lays out the pages beside the new one) before another touch.
        view.computeScroll();
        view.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void swipeToNext() {
        // Moving from 90% to 10% of the width drags the content left by 80% of a page, which pages
        // forward.
        drag(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
    }

    /** Two fingers on the view's middle moving from startSpan to endSpan apart. */
    private static void pinch(View view, float startSpan, float endSpan) {
        // Both fingers stay symmetric about cx on the centre line, so the pinch's focus stays at
        // the view's middle.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The first finger goes down alone at the left end of the start span, before the second
        // one joins.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - startSpan / 2, cy, 0));
        // Step 0 puts the second finger down, steps 1 to 10 widen the span linearly, and step 11
        // lifts it at the end span because Math.min holds the factor at 1; with 100 to 300, step 5
        // gives a span of 200, fingers at cx-100 and cx+100.
        for (int step = 0; step <= 11; step++) {
            float span = startSpan + (endSpan - startSpan) * Math.min(step, 10) / 10f;
            at[0].x = cx - span / 2;
            at[1].x = cx + span / 2;
            at[0].y = at[1].y = cy;
            // OR-ing 0x100 puts pointer index 1 in the action's index bits (shift 8), so the
            // pointer down and pointer up name the second finger.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 0x100 : step == 11 ? MotionEvent.ACTION_POINTER_UP | 0x100 : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + step * 10, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The remaining finger lifts where the first pointer ended, which closes the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, at[0].x, cy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private TouchImageView shownImage() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side one width apart, so the shown page is the child whose left
            // edge equals currentItem times the width; item 2 on a 480 px pager is the child at
            // left 960.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.imageView);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static float[] matrixOf(TouchImageView image) {
        // MSCALE_X is the horizontal zoom and MTRANS_X the horizontal pan read by the tests.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    private void click(int id) {
        // performClick calls the listener directly; the idle then lets dialogs, toasts and started
        // activities appear.
        viewer.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /** Waits in real time (the slide show's timer runs on it), the screen's frames keeping pace. */
    private void waitLong(BooleanSupplier condition, long ms) throws InterruptedException {
        // Each pass sleeps 20 ms of real time, then moves the looper and the pager's scroll on by
        // the same amount; the assertion fails once ms pass with the condition still false.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    /**
     * radioId picks the interval; the test comments name radio2 as "2 Sec.".
     */
    private void startSlideShow(int radioId) {
        click(R.id.btnSlideShow);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.btnOkSlideShowDailog).performClick();
        AppTestSupport.idle();
    }

    /**
     * Closing the dialog first lets the next click reach the viewer; the tests read index 0 as
     * name, 1 as path, 2 as size and 3 as date.
     */
    private List<String> details() {
        click(R.id.btnImageDetails);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppTestSupport.details(dialog);
        dialog.findViewById(R.id.btnCloseDialog).performClick();
        return texts;
    }

    /**
     * 1 while the file has its MediaStore image row, 0 once it is gone.
     */
    private static int mediaRows(File file) {
        return AppTestSupport.mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
    }

    /** Swipe to the third image ("3/4"); a zoomed page pans instead of paging; no page past the last. */
    @Test
    public void swipeCountsPagesAndZoomedPagePans() throws Exception {
        openFromAlbum(4, 0);
        assertEquals("1/4", count());
        swipeToNext();
        swipeToNext();
        assertEquals("3/4", count());

        // Waits until the page holds something other than a GradientDrawable, so the fitted scale
        // read next is the shown image's.
        AppTestSupport.waitFor(() -> !(shownImage().getDrawable() instanceof GradientDrawable));
        TouchImageView image = shownImage();
        float fitted = matrixOf(image)[Matrix.MSCALE_X];
        // Spreading the fingers from 100 to 300 px must zoom in by more than 1.5 times.
        pinch(image, 100, 300);
        float[] zoomed = matrixOf(image);
        assertTrue(zoomed[Matrix.MSCALE_X] > fitted * 1.5f);
        // A short drag on the zoomed image keeps the page, and a smaller x translation means the
        // image moved left.
        drag(pager, pager.getWidth() * 0.6f, pager.getWidth() * 0.4f);
        assertEquals("3/4", count());
        assertTrue(matrixOf(image)[Matrix.MTRANS_X] < zoomed[Matrix.MTRANS_X]);

        // Two pinch-ins end exactly at the fitted scale, so zooming out stops there; back at that
        // scale a swipe pages again.
        pinch(image, 300, 100);
        pinch(image, 300, 100);
        assertEquals(fitted, matrixOf(image)[Matrix.MSCALE_X], 0.01f);
        swipeToNext();
        assertEquals("4/4", count());
        // A swipe on the last page keeps "4/4".
        swipeToNext();
        assertEquals("4/4", count());
    }

    /** "2 Sec." advances the pages by themselves to the end, then the show stops; Cancel starts none. */
    @Test
    public void slideShowAdvancesEveryIntervalAndStopsAtTheEnd() throws Exception {
        openFromAlbum(3, 0);
        View toolbar = viewer.findViewById(R.id.my_toolbar);
        // Cancel first: 1.2 s of real time later, the page and the toolbar are unchanged.
        click(R.id.btnSlideShow);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancelSlideShowDialog).performClick();
        long cancelled = System.currentTimeMillis();
        waitLong(() -> System.currentTimeMillis() - cancelled > 1200, 3000);
        assertEquals("1/3", count());
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        startSlideShow(R.id.radio2);
        // The toolbar hides as soon as the show starts.
        assertEquals(View.GONE, toolbar.getVisibility());
        waitLong(() -> count().equals("2/3"), 3000);
        long second = System.currentTimeMillis();
        waitLong(() -> count().equals("3/3"), 4000);
        // At least 1500 ms between "2/3" and "3/3" shows the pages wait for the interval, leaving
        // slack under 2 s for the 20 ms polling.
        assertTrue(System.currentTimeMillis() - second >= 1500);
        // After the last page the toolbar returns, and 2.5 s more with "3/3" and item 2 show the
        // pages do not wrap around.
        waitLong(() -> toolbar.getVisibility() == View.VISIBLE, 4000);
        long stopped = System.currentTimeMillis();
        waitLong(() -> System.currentTimeMillis() - stopped > 2500, 4000);
        assertEquals("3/3", count());
        assertEquals(2, pager.getCurrentItem());
    }

    /** A tap on the page during a show stops the pages; the next tap brings the bars back. */
    @Test
    public void tapDuringSlideShowStopsIt() throws Exception {
        openFromAlbum(4, 0);
        startSlideShow(R.id.radio1);
        waitLong(() -> count().equals("2/4"), 3000);
        // Waits until page 1 has fully scrolled in (scrollX is one width), so the next touch lands
        // on a settled page.
        waitLong(() -> pager.getScrollX() == pager.getWidth(), 2000);
        // A drag from 160 to 160 is a tap with no movement.
        drag(pager, 160, 160);
        long paused = System.currentTimeMillis();
        waitLong(() -> System.currentTimeMillis() - paused > 2500, 4000);
        assertEquals("2/4", count());
        drag(pager, 160, 160);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.my_toolbar).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.linearLayout2).getVisibility());
    }

    /** Each of the 18 effects in the list sets its own transformer on the pager, used while paging. */
    @Test
    public void chosenEffectIsSetOnThePager() throws Exception {
        openFromAlbum(2, 0);
        // The row index also addresses the adapter's item, whose text plus "Transformer" must be
        // the class name of the transformer the pager holds in its private mPageTransformer field.
        for (int row = 0; row < 18; row++) {
            click(R.id.btnImageEffect);
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
            assertEquals(18, list.getAdapter().getCount());
            String title = (String) list.getAdapter().getItem(row);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            AppTestSupport.idle();
            Object transformer = ReflectionHelpers.getField(pager, "mPageTransformer");
            assertEquals(title + "Transformer", transformer.getClass().getSimpleName());
        }
        // Halfway through a swipe the last one chosen (Drawer) holds the coming page back.
        pager.beginFakeDrag();
        // Half a width to the left is halfway to the next page.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        View coming = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The coming page is the child laid out one width to the right.
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                coming = pager.getChildAt(i);
            }
        }
        // It sits a quarter width back, within 1 px; on a 480 px pager that is -120.
        assertEquals(-pager.getWidth() / 4f, coming.getTranslationX(), 1f);
        pager.endFakeDrag();
    }

    /** Share (chooser, FileProvider URI of the shown image), Set as (ATTACH_DATA chooser), Details; no app: a toast. */
    @Test
    public void shareSetAsAndDetailsActOnTheShownImage() throws Exception {
        openFromAlbum(2, 1);
        File shown = photos.get(1);
        // The share URI must carry the app's FileProvider authority and name IMG_1.jpg, the photo
        // opened at position 1.
        Uri uri = AppTestSupport.shareUri(viewer, "image/*");
        assertEquals("com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", uri.getAuthority());
        assertEquals("IMG_1.jpg", AppTestSupport.displayName(uri));

        click(R.id.btnSetWallpaper);
        // Set as goes through a chooser; its EXTRA_INTENT is the ATTACH_DATA intent with the same
        // URI and type.
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri, attach.getData());
        assertEquals("image/*", attach.getType());

        // With no app to take them, both say so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an unresolvable intent fail, and the viewer answers
        // each failure with its own toast.
        click(R.id.btnShareImage);
        assertEquals("No activity found to open this attachment.", ShadowToast.getTextOfLatestToast());
        click(R.id.btnSetWallpaper);
        assertEquals("No image found to set as Wallpaper.", ShadowToast.getTextOfLatestToast());

        List<String> details = details();
        assertEquals(Arrays.asList("IMG_1.jpg", shown.getPath(), new Date(shown.lastModified()).toString()),
                Arrays.asList(details.get(0), details.get(1), details.get(3)));
    }

    /** Details gives the size in whole KB, "MB" only above 1024 KB. */
    @Test
    public void detailsSizeTextInKbAndMb() throws Exception {
        openFromAlbum(3, 0);
        // Sizes go to whole KB first: 1500 bytes is 1 KB and shows "1.00 KB"; 1048576 bytes is
        // exactly 1024 KB, not above it, so "1024.00 KB"; 1049610 bytes is 1025 KB, so 1025 / 1024
        // shows "1.00 MB".
        long[] sizes = {1500, 1024 * 1024, 1024 * 1025 + 10};
        for (int i = 0; i < 3; i++) {
            // The lengths change after the viewer opened, so the sizes shown are read when Details
            // is asked.
            try (RandomAccessFile file = new RandomAccessFile(photos.get(i), "rw")) {
                file.setLength(sizes[i]);
            }
        }
        assertEquals("1.00 KB", details().get(2));
        swipeToNext();
        assertEquals("1024.00 KB", details().get(2));
        swipeToNext();
        assertEquals("1.00 MB", details().get(2));
    }

    /** Deleting removes the shown image's file, MediaStore row and page; the count drops. */
    @Test
    public void deleteRemovesFileRowAndPage() throws Exception {
        openFromAlbum(3, 1);
        // Deletes the middle one of three photos.
        click(R.id.btnDeleteImage);
        assertFalse(photos.get(1).exists());
        assertEquals(0, mediaRows(photos.get(1)));
        assertTrue(photos.get(0).exists() && mediaRows(photos.get(2)) == 1);
        // The page after the deleted one, IMG_2, is now second of two.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2/2", count());
        assertEquals("IMG_2.jpg", details().get(0));
    }

    /** From the vault: the hidden file and its page go; deleting the last one closes the viewer. */
    @Test
    public void deleteInVaultRemovesHiddenFileAndClosesAfterLast() throws Exception {
        // Two 8x8 JPEGs written straight into the vault's image folder.
        File[] hidden = {new File(StoragePaths.imageDir, "a.jpg"), new File(StoragePaths.imageDir, "b.jpg")};
        hidden[0].getParentFile().mkdirs();
        for (File file : hidden) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        MainActivity main = AppTestSupport.unlockVault(true);
        AppTestSupport.tapTile(main.findViewById(R.id.grid_view_private_photo_album), 0, R.id.hide_photo_row_image);
        // Here the main screen itself starts the viewer, so its started intent is the one
        // replayed.
        show(main);
        assertEquals("1/2", count());
        // Index 1 of the details is the shown file's path.
        String first = details().get(1);
        click(R.id.btnDeleteImage);
        assertFalse(new File(first).exists());
        assertEquals("1/1", count());
        assertEquals(1, pager.getAdapter().getCount());
        // Deleting the only page left removes its file and finishes the viewer.
        click(R.id.btnDeleteImage);
        assertFalse(hidden[0].exists() || hidden[1].exists());
        assertTrue(viewer.isFinishing());
    }
}
