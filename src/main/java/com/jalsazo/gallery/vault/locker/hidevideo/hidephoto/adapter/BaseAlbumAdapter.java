/*
 * Holds the pieces shared by album grid adapters: the item list, an inflater built from the given
 * context, and fields for image size and typeface that subclasses can read when they build views.
 * Counting and lookup go straight to the list.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shared base for album grids. It holds the caller's list by reference and uses positions as item
 * ids, so ids shift when the list changes.
 */
public abstract class BaseAlbumAdapter<T> extends BaseAdapter {
    protected Context context;
    protected int imageSize;
    protected LayoutInflater inflater;
    protected ArrayList<T> items;
    protected Typeface typeface;

    public BaseAlbumAdapter(Activity activity, Context context, ArrayList<T> arrayList) {
        this.items = arrayList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * After this, getCount and getView throw on the null fields, so detach the adapter from its
     * view first.
     */
    public void clear() {
        this.items = null;
        this.context = null;
    }

    public void setImageSize(int i) {
        this.imageSize = i;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int i) {
        // A position outside 0 to size-1 throws, as ArrayList.get does.
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }
}
