/*
 * Shrinks and dims both pages as they slide.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * Pages step back a little and dim while they slide.
 */
public class ZoomOutSlideTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        // The floor of 0.85 is reached at position ±0.15, so for most of a swipe the pages stay at
        // 0.85. The alpha falls toward 0.5 near ±1.
        float scale = Math.max(0.85f, 1f - Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - Math.abs(position) / 2f);
    }
}
