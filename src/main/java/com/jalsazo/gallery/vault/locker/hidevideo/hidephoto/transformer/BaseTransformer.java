/*
 * Resets every property that any effect touches, then passes only partly visible pages to the
 * subclass's transform.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the viewer's page change effects. position is a page's place next to the shown page: 0
 * shown, -1 one page to the left, 1 one page to the right. Every page first returns to its plain
 * state (so an effect chosen before leaves nothing behind), and an effect changes only pages that are
 * partly on screen (-1 < position < 1); the others stay plain at their place beside the screen.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // The reset must cover every property a subclass sets; otherwise a page leaving the -1 to
        // 1 range would keep its last change.
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setAlpha(1f);
        // Both bounds are open, so a page at exactly -1 or 1 stays plain.
        if (position > -1f && position < 1f) {
            transform(page, position);
        }
    }

    /** Holds the page in the middle of the screen instead of letting it slide with the swipe. */
    static void pin(View page, float position) {
        // Cancels the pager's own shift: at position 0.5 on a 1000-pixel page the shift is -500,
        // which brings the page back to the screen.
        page.setTranslationX(-position * page.getWidth());
    }

    protected abstract void transform(View page, float position);
}
