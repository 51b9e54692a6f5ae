/*
 * Drives the image through a single Matrix. fitImage sets the matrix to fit the view, and pinches
 * and one-finger drags add scales and shifts to it. After each change keepInView corrects it and
 * hands it to setImageMatrix. zoom tracks the scale over the fitted size, both to clamp pinches
 * and to tell canScrollHorizontally when the image is not zoomed. imageBounds maps the drawable's
 * rectangle through the matrix. A new drawable or a new view size returns the image to its fitted
 * state.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image of one viewer page (layout pager_item). The image is fitted and centred; two fingers
 * zoom it (up to four times), one finger drags it while it is zoomed. The pager around it pages
 * only while the image is not zoomed, or when the zoomed image already shows its edge on the side
 * the swipe moves to.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    /** Zoom over the fitted size; 1 is not zoomed. */
    private float zoom = 1f;
    /**
     * The centre of the fingers at the previous event, from which each drag step is measured.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped first and only the ratio is applied, so the matrix never
                // passes the limits: at zoom 3.5, a pinch factor of 1.5 gives a target of 4 and a
                // factor of about 1.14.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                // Scaling about the pinch's focus keeps the point under the fingers in place;
                // keepInView then closes any gap this opens.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set an image before this class's fields exist.
        if (scaleDetector != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can track pinches; its return value is not
        // used.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
            // Two fingers zoom this page; the pager must not take them for a swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A drag follows the middle of the fingers that stay down.
        int leaving = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0f, y = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        x /= count;
        y /= count;
        // Drags pan only while zoomed and not mid-pinch. Because lastX and lastY are refreshed on
        // every event, including a finger joining or leaving, the centre does not jump when the
        // finger count changes.
        if (action == MotionEvent.ACTION_MOVE && zoom > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepInView();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * The pager asks this before it takes a horizontal drag: a zoomed image that still hides a part
     * on that side keeps the drag for panning.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoom <= 1f || !imageBounds()) {
            return false;
        }
        // The half-pixel slack absorbs rounding: bounds.left of -0.3 returns false for direction
        // -1, so the pager takes that drag.
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    /** Shows the whole image, as large as fits and centred, not zoomed. */
    private void fitImage() {
        matrix.reset();
        zoom = 1f;
        int width = getWidth();
        int height = getHeight();
        // With no view size or no sized drawable yet, the identity matrix is set. A later
        // onSizeChanged or setImageDrawable fits the image then.
        if (width > 0 && height > 0 && imageBounds()) {
            // The matrix was just reset, so bounds is the drawable's own size here. For a 2000 by
            // 1000 image in a 1000 by 1000 view the smaller ratio is 0.5, which makes the image
            // 500 pixels high and shifts it down 250.
            float scale = Math.min(width / bounds.width(), height / bounds.height());
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - bounds.width() * scale) / 2f, (height - bounds.height() * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    /** Centres a side of the image smaller than the view, and leaves no gap at a larger side's edges. */
    private void keepInView() {
        if (imageBounds()) {
            matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()),
                    shift(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // A side that fits is centred: start 100 and end 500 in a 1000-pixel view give
            // (1000-100-500)/2 = 200, which moves that side to 300..700.
            return (size - start - end) / 2f;
        }
        // A larger side is pushed back to cover the view: start 50 gives -50, and end 900 in a
        // 1000-pixel view gives +100.
        if (start > 0f) {
            return -start;
        }
        return end < size ? size - end : 0f;
    }

    /** Puts the image's place in the view into bounds; false when there is no sized image. */
    private boolean imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        bounds.set(0f, 0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return true;
    }
}
