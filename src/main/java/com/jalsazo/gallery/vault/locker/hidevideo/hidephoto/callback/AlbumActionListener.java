package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

/**
 * Album events. The type parameters set the item, position and action types.
 */
public interface AlbumActionListener<T, P, A> {

    void onAlbumClick(T item, P position);

    void onAlbumAction(T item, P position, A actionType);

    void onAlbumLongClick(T item, P position);

}
