/*
 * Supplies one grid cell per video album, showing its name and path count in an asset font, plus
 * its cover path as a Glide thumbnail. It uses the same image_album_grid_row layout and view ids
 * as the photo album grid, so both grids share one cell design. The list and inflater come from
 * the owning activity, setImageSize gives the cover edge, and each getView inflates a new row.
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
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerVideoSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.Album;

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class VideoAlbumAdapter extends BaseAdapter {
    ArrayList<Album> albums;
    Activity activity;
    /**
     * This stays zero until setImageSize is called, which gives covers zero width and height.
     */
    protected int imageSize;
    private Typeface typeface;
    private LayoutInflater inflater = null;

    public class VideoAlbumHolder {
        ImageView image;
        TextView name, size;
    }

    public VideoAlbumAdapter(InnerVideoSelectActivity innerVideoSelectActivity, ArrayList<Album> list) {
        this.albums = list;
        this.activity = innerVideoSelectActivity;
        inflater = (LayoutInflater) innerVideoSelectActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setImageSize(int i) {
        this.imageSize = i;
    }

    public int getCount() {
        return this.albums.size();
    }

    public Object getItem(int i) {
        // Returns the boxed position rather than the Album, so the caller indexes its own list.
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        VideoAlbumHolder videoAlbumHolder = new VideoAlbumHolder();
        // The Typeface is loaded from assets on every bind, and the field keeps only the latest
        // one.
        this.typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Cairo-SemiBold.ttf");

        View inflate = inflater.inflate(R.layout.image_album_grid_row, null);
        videoAlbumHolder.name = (TextView) inflate.findViewById(R.id.text_view_album_name);
        videoAlbumHolder.image = (ImageView) inflate.findViewById(R.id.image_view_album_image);
        videoAlbumHolder.size = (TextView) inflate.findViewById(R.id.text_view_album_size);
        videoAlbumHolder.name.setText(this.albums.get(i).name);
        videoAlbumHolder.name.setTypeface(this.typeface);
        TextView textView = videoAlbumHolder.size;
        // An album with 3 paths shows (3), because the size is concatenated between parentheses.
        textView.setText("(" + this.albums.get(i).paths.size() + ")");
        videoAlbumHolder.size.setTypeface(this.typeface);
        Glide.clear(videoAlbumHolder.image);
        DrawableTypeRequest<String> request = Glide.with(this.activity).load(this.albums.get(i).coverPath);
        request.placeholder(R.color.white);
        // Glide decodes the cover at 200 by 200 pixels with a center crop, separate from the cell
        // size applied below.
        request.override(200, 200);
        request.centerCrop();
        request.crossFade();
        request.into(videoAlbumHolder.image);
        videoAlbumHolder.image.getLayoutParams().width = this.imageSize;
        videoAlbumHolder.image.getLayoutParams().height = this.imageSize;
        return inflate;
    }

}
