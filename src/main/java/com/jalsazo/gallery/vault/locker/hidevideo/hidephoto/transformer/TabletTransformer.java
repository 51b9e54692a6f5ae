/*
 * Tilts each page about its vertical middle line.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * Pages tilt away, as a tablet turned in the hand, while they slide.
 */
public class TabletTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        // Position 0.5 tilts the page by -15 degrees and position -0.5 by +15 degrees.
        page.setRotationY(-30f * position);
    }
}
