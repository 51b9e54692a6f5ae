/*
 * Supplies one grid cell per photo album, showing the album name and its path count in an asset
 * font, plus its cover path as a Glide thumbnail. The list and inflater come from the owning
 * activity, and setImageSize gives the edge applied to each cover image. A new row is built on
 * every getView call, and getItem returns only the position.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerImageSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.Album;

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ImageAlbumAdapter extends BaseAdapter {
    ArrayList<Album> albums;
    Activity activity;
    protected int imageSize;
    private Typeface typeface;
    private LayoutInflater inflater = null;

    public class AlbumHolder {
        ImageView image;
        TextView name, size;
    }

    public ImageAlbumAdapter(InnerImageSelectActivity innerImageSelectActivity, ArrayList<Album> list) {
        this.albums = list;
        this.activity = innerImageSelectActivity;
        inflater = (LayoutInflater) innerImageSelectActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setImageSize(int i) {
        this.imageSize = i;
    }

    public int getCount() {
        return this.albums.size();
    }

    public Object getItem(int i) {
        // Callers receive the boxed position and read the Album itself from the list they passed
        // in.
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        AlbumHolder albumHolder = new AlbumHolder();
        // The font is read from the app's assets on every call and stored in the field, replacing
        // the previous Typeface.
        this.typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Cairo-SemiBold.ttf");
        View inflate = inflater.inflate(R.layout.image_album_grid_row, null);
        albumHolder.name = (TextView) inflate.findViewById(R.id.text_view_album_name);
        albumHolder.image = (ImageView) inflate.findViewById(R.id.image_view_album_image);
        albumHolder.size = (TextView) inflate.findViewById(R.id.text_view_album_size);
        albumHolder.name.setText(this.albums.get(i).name);
        albumHolder.name.setTypeface(this.typeface);
        TextView textView = albumHolder.size;
        // The count is the number of paths, so an album with 12 paths shows (12).
        textView.setText("(" + this.albums.get(i).paths.size() + ")");
        albumHolder.size.setTypeface(this.typeface);
        Glide.clear(albumHolder.image);
        DrawableTypeRequest<String> request = Glide.with(this.activity).load(this.albums.get(i).coverPath);
        request.placeholder(R.color.white);
        // Covers are decoded at 200 by 200 pixels and center-cropped; the view's own width and
        // height come from imageSize below.
        request.override(200, 200);
        request.centerCrop();
        request.crossFade();
        request.into(albumHolder.image);
        albumHolder.image.getLayoutParams().width = this.imageSize;
        albumHolder.image.getLayoutParams().height = this.imageSize;
        return inflate;
    }
}
