/*
 * Supplies grid cells for a list of media items, each showing the item's path loaded by Glide as a
 * square thumbnail. The owning activity provides the list and the inflater. setImageSize sets the
 * cell edge, and each getView applies that edge to the image view after it starts the load.
 * getItem and getItemId both report the position rather than the item.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerImageSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class AlbumImageAdapter extends BaseAdapter {
    ArrayList<MediaItem> items;
    Activity activity;
    protected int imageSize;
    private LayoutInflater inflater = null;

    public class AlbumImageHolder {
        ImageView image;
    }

    public AlbumImageAdapter(InnerImageSelectActivity activity, ArrayList<MediaItem> items) {
        this.items = items;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Call this before rows are drawn; until then imageSize is 0, and every cell gets zero width
     * and height.
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the MediaItem, so callers read items from their own
        // list.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        AlbumImageHolder albumImageHolder = new AlbumImageHolder();
        // A fresh row is inflated on every call and the passed view is not reused, so the holder
        // only groups views locally.
        View inflate = inflater.inflate(R.layout.album_image_grid_row, null);
        albumImageHolder.image = (ImageView) inflate.findViewById(R.id.image_view_image_select);
        Glide.clear(albumImageHolder.image);
        DrawableTypeRequest<String> request = Glide.with(this.activity).load(this.items.get(position).path);
        request.placeholder(R.color.white);
        request.override(200, 200);
        request.centerCrop();
        request.crossFade();
        request.into(albumImageHolder.image);
        albumImageHolder.image.getLayoutParams().width = this.imageSize;
        albumImageHolder.image.getLayoutParams().height = this.imageSize;
        return inflate;
    }
}
