/*
 * Single-method callback that hands over a list of MediaItem objects.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.util.ArrayList;

public interface ImageListCallback {
    void onImagesLoaded(ArrayList<MediaItem> data);
}
