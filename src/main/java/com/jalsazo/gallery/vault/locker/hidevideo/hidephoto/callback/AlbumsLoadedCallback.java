/*
 * Single-method callback that hands over a list of Album objects.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.Album;

import java.util.ArrayList;

public interface AlbumsLoadedCallback {
    void onAlbumsLoaded(ArrayList<Album> data);
}
