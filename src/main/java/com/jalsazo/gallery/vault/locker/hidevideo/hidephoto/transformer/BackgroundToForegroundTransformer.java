/*
 * Scales only the page coming in from the right.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The coming page grows from half size in the back to full size in front while it slides in.
 */
public class BackgroundToForegroundTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        if (position > 0f) {
            // Position 1 gives 0.5, position 0.5 gives 0.75, and at 0 the page is full size.
            float scale = 1f - position / 2f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
