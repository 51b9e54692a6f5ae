/*
 * Moves only the page on the right.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * The leaving page slides away like a drawer and uncovers the coming page, which moves in at half
 * the speed underneath.
 */
public class DrawerTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
        if (position > 0f) {
            // The pager shifts the page by position times width, and this takes back half of that:
            // at 0.5 on a 1000-pixel page the page sits 250 pixels right instead of 500.
            page.setTranslationX(-position * page.getWidth() / 2f);
        }
    }
}
