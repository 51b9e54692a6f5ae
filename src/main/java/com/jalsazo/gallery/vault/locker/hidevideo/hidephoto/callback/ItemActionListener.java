package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

/**
 * Parameter order differs: onMoreClick takes A third and B fourth, while the other two take B
 * third.
 */
public interface ItemActionListener<T, P, B, A> {

    void onItemClick(T item, P position, B action, A extra);

    void onMoreClick(T item, P position, A action, B extra);

    void onItemLongClick(T item, P position, B action, A extra);

}
