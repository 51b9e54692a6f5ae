/*
 * Single-method callback that hands over a MediaItem list through onSorted.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.util.ArrayList;

public interface SortCallbackAlt {
    void onSorted(ArrayList<MediaItem> data);
}
