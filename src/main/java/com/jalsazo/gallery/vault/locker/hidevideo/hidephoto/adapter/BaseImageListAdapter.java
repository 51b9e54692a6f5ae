/*
 * Base for the filterable image grids. It serves count, item and id from items. It also keeps
 * originalItems, the unfiltered list that a subclass filter reads while items is swapped for
 * filtered results.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseImageListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected int imageSize;
    protected LayoutInflater inflater;
    protected ArrayList<T> items;
    /**
     * Starts as the same list object as items. Later, items may point to a filtered list, while
     * this field keeps the constructor's list.
     */
    ArrayList<T> originalItems;

    public BaseImageListAdapter(Activity activity, Context context, ArrayList<T> arrayList) {
        this.items = arrayList;
        this.originalItems = arrayList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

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
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }
}
