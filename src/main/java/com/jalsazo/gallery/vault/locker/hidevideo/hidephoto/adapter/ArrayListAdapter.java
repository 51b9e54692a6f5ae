/*
 * Gives subclasses a shared base: it holds the item list, the context, an inflater built from that
 * context and a cell size, and it answers count and item lookups from the list, while subclasses
 * supply getView.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

  protected ArrayList<T> items;
  protected Context context;
  protected LayoutInflater inflater;
  protected int imageSize;

  public ArrayListAdapter(Activity activity, Context context, ArrayList<T> items) {
    this.items = items;
    this.context = context;
    inflater = LayoutInflater.from(this.context);
  }

  public void clear() {
    // After clear, getCount and getItem throw because items is null.
    items = null;
    context = null;
  }

  public void setImageSize(int imageSize) {
    this.imageSize = imageSize;
  }

  public int getCount() {
    return items.size();
  }

  public T getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    return position;
  }
}
