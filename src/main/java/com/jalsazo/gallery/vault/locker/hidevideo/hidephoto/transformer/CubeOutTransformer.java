/*
 * Turns each page about the edge it shares with its neighbour.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * Pages turn as the outer walls of a cube, hinged where they meet.
 */
public class CubeOutTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        // The sign is the opposite of CubeInTransformer's, so position 0.5 gives +45 degrees.
        page.setRotationY(90f * position);
    }
}
