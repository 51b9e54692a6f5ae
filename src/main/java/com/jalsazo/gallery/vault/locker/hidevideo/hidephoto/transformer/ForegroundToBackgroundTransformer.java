/*
 * Scales only the page leaving to the left.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The leaving page shrinks to half size into the back while it slides out.
 */
public class ForegroundToBackgroundTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        if (position < 0f) {
            // Position -1 gives 0.5 and position -0.5 gives 0.75.
            float scale = 1f + position / 2f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
