/*
 * Rotates pages about the middle of their top edge.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * Pages swing about a point above their top edge, like a pendulum hung over the screen.
 */
public class RotateUpTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        page.setPivotY(0f);
        // Position 0.5 gives -10 degrees, which is counter-clockwise.
        page.setRotation(-20f * position);
    }
}
