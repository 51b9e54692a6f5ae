/*
 * Changes only the page on the right.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The leaving page slides away over the coming one, which rises from the depth: it stays in
 * place, fading in and growing from three quarters to full size.
 */
public class DepthPageTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        if (position > 0f) {
            pin(page, position);
            // At position 0.5 the alpha is 0.5 and the scale 0.875. As position nears 1, the scale
            // nears 0.75 and the alpha nears 0.
            page.setAlpha(1f - position);
            float scale = 1f - position / 4f;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
