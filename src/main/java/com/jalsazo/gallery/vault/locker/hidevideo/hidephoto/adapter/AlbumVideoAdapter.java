/*
 * Supplies grid cells for a list of video items, loading each item's path with Glide into a square
 * thumbnail in the album_video_grid_row layout. Like the image version, it takes the list and
 * inflater from the owning activity. It sizes each cell from imageSize, which setImageSize sets.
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
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerVideoSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class AlbumVideoAdapter extends BaseAdapter{
    Activity activity;
    protected int imageSize;
    ArrayList<MediaItem> items;
    private LayoutInflater inflater;


    public class AlbumVideoHolder {
        ImageView image;
    }

    public AlbumVideoAdapter(InnerVideoSelectActivity innerVideoSelectActivity, ArrayList<MediaItem> list) {
        this.items = list;
        this.activity = innerVideoSelectActivity;
        inflater = (LayoutInflater) innerVideoSelectActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Sets the cell edge in pixels that is applied to each thumbnail's layout params; left unset,
     * it is 0.
     */
    public void setImageSize(int i) {
        this.imageSize = i;
    }


    public int getCount() {
        return this.items.size();
    }


    public Object getItem(int i) {
        return Integer.valueOf(i);
    }


    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        AlbumVideoHolder albumVideoHolder = new AlbumVideoHolder();
        // Inflating with a null parent means the row root's XML layout params are not applied, so
        // the image's size comes only from imageSize.
        View inflate = inflater.inflate(R.layout.album_video_grid_row, null);
        albumVideoHolder.image = (ImageView) inflate.findViewById(R.id.image_view_image_select);
        Glide.clear(albumVideoHolder.image);
        DrawableTypeRequest<String> request = Glide.with(this.activity).load(this.items.get(i).path);
        request.placeholder(R.color.white);
        // The decoded bitmap is limited to 200 by 200 pixels and center-cropped, independent of
        // the on-screen cell size set below.
        request.override(200, 200);
        request.centerCrop();
        request.crossFade();
        request.into(albumVideoHolder.image);
        albumVideoHolder.image.getLayoutParams().width = this.imageSize;
        albumVideoHolder.image.getLayoutParams().height = this.imageSize;
        return inflate;
    }
}
