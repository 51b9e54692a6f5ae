/*
 * Scales both pages by their distance from the shown place.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The leaving page shrinks out and the coming page grows in as they slide.
 */
public class ScaleInOutTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        // Position ±0.25 gives 0.75 and position ±0.5 gives 0.5.
        float scale = 1f - Math.abs(position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
