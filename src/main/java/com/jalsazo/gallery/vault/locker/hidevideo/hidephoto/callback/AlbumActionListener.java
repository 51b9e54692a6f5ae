/*
 * Reports taps, long presses and more-button actions on an item at a position.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

public interface AlbumActionListener<T, P, A> {

    void onItemClick(T item, P position);

    void onMoreClick(T item, P position, A actionType);

    void onItemLongClick(T item, P position);

}
