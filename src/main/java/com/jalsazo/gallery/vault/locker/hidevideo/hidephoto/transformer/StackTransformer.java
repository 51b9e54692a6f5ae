/*
 * Holds the page on the right in place at every position above 0. The page on the left keeps the
 * pager's normal slide.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The coming page waits in place under the leaving one, as the next card of a stack.
 */
public class StackTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        if (position > 0f) {
            pin(page, position);
        }
    }
}
