/*
 * Rotates pages about the middle of their bottom edge.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * Pages swing about a point below their bottom edge, like a wheel turning under the screen.
 */
public class RotateDownTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        page.setPivotY(page.getHeight());
        // At position 0.5 the page leans 10 degrees clockwise, and at -0.5 it leans 10 degrees the
        // other way.
        page.setRotation(20f * position);
    }
}
