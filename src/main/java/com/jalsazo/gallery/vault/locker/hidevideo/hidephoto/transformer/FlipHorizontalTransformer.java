/*
 * Holds every visible page in place and turns it about its vertical axis.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The page flips over around its upright middle line; the back side is the next page.
 */
public class FlipHorizontalTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        pin(page, position);
        page.setRotationY(180f * position);
        // Past the halfway point a page has turned more than 90 degrees, so it is hidden: at 0.6
        // it has turned 108 degrees and is invisible.
        page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
    }
}
