/*
 * Applies one pivot rule and one width rule to each sliding page.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * Pages fold up like an accordion: each shrinks in width toward the middle of the screen as it
 * slides.
 */
public class AccordionTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        // The left page pivots on its right edge and the right page on its left edge, the edges
        // the two pages share.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        // At position 0.25 the width is 0.75, and it nears zero as position nears ±1.
        page.setScaleX(1f - Math.abs(position));
    }
}
