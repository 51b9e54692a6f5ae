/*
 * Holds in place, shrinks and fades only the page on the right.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The coming page zooms in from the middle of the screen, fading in, under the leaving one.
 */
public class ZoomInTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        if (position > 0f) {
            pin(page, position);
            // Position 0.25 gives a scale and alpha of 0.75, and at 0.9 both are 0.1.
            float scale = 1f - position;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f - position);
        }
    }
}
