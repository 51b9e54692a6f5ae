/*
 * Single-method listener that receives a list of MediaItem objects through onListUpdated.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.util.ArrayList;

public interface ListUpdateListener {
    void onListUpdated(ArrayList<MediaItem> data);
}
