/*
 * Holds in place, shrinks and fades only the page on the left.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The leaving page zooms out to the middle of the screen, fading out, over the coming one.
 */
public class ZoomOutTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        if (position < 0f) {
            pin(page, position);
            // Position -0.25 gives a scale and alpha of 0.75, and both near zero as position nears
            // -1.
            float scale = 1f + position;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f + position);
        }
    }
}
