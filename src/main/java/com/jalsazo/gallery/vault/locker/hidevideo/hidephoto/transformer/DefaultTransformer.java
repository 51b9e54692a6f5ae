/*
 * transform is left empty, so pages get only BaseTransformer's reset and the pager's normal slide.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer;

import android.view.View;

/**
 * Pages slide side by side, unchanged.
 */
public class DefaultTransformer extends BaseTransformer {

    @Override
    protected void transform(View page, float position) {
    }
}
