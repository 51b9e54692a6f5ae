/*
 * Shows media items as square, selectable thumbnails and relies on ArrayListAdapter for the list,
 * count and lookup. getView recycles rows through a tag holder and sizes the image and its
 * selection background to imageSize. It shows the background only for selected items and loads
 * each path with Glide.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class ImageSelectAdapter extends ArrayListAdapter<MediaItem> {

    /**
     * Being static, the holder keeps no reference to the adapter; it caches the row's two views in
     * the row tag.
     */
    private static class ImageSelectHolder {
        public RelativeLayout background;
        public ImageView image;

    }

    public ImageSelectAdapter(Activity activity, Context context, ArrayList<MediaItem> mediaItems) {
        super(activity, context, mediaItems);
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageSelectHolder imageSelectHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.image_select_row, null);
            imageSelectHolder = new ImageSelectHolder();
            imageSelectHolder.image = view.findViewById(R.id.image_view_image_select);
            imageSelectHolder.background = view.findViewById(R.id.relativelayout_bg);
            view.setTag(imageSelectHolder);
        } else {
            imageSelectHolder = (ImageSelectHolder) view.getTag();
        }
        imageSelectHolder.image.getLayoutParams().width = imageSize;
        imageSelectHolder.image.getLayoutParams().height = imageSize;
        imageSelectHolder.background.getLayoutParams().width = imageSize;
        imageSelectHolder.background.getLayoutParams().height = imageSize;
        try {
            // An index outside the list, or a null list after clear, is swallowed here, and the
            // background keeps whatever visibility it already had.
            imageSelectHolder.background.setVisibility(items.get(position).isSelected ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
        try {
            // Clearing first cancels any load still pending for a recycled view, so an older
            // item's image cannot land on this row.
            Glide.clear(imageSelectHolder.image);
            DrawableTypeRequest<String> request = Glide.with(this.context).load(items.get(position).path);
            request.placeholder(R.color.white);
            request.override(200, 200);
            request.centerCrop();
            request.crossFade();
            request.into(imageSelectHolder.image);
        } catch (Exception e) {

        }
        return view;
    }
}
