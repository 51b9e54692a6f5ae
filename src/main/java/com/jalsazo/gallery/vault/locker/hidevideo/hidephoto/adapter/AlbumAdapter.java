/*
 * Binds one album row per grid cell. Each row shows a fixed-size cover, a selection overlay, the
 * album name and its path count, and has three touch targets that report to an
 * AlbumActionListener. It reads the inherited items, context, inflater, imageSize and typeface.
 * Each getView call reuses or builds a ViewHolder, rebinds every field from the album at that
 * position, then sets new listeners that capture the position. The row named Take Photo loads its
 * cover as a GIF, and every other row loads a local file.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.AlbumActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.Album;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Album grid in which each field is bound inside its own try. One bad album (null name, null
 * paths, bad cover path) is logged, and the other fields still bind.
 */
public class AlbumAdapter extends BaseAlbumAdapter<Album> {
    /**
     * Stays null until setListener is called. Each handler checks it and only logs while it is
     * unset.
     */
    private AlbumActionListener<ArrayList<Album>, Integer, View> listener;

    public AlbumAdapter(Activity activity, Context context, ArrayList<Album> arrayList) {
        super(activity, context, arrayList);
    }

    /**
     * Takes the raw listener type and stores it in the parameterised field. Handlers read the
     * field when they are tapped, so rows that are already bound pick up a new listener on their
     * next tap.
     */
    public void setListener(AlbumActionListener albumActionListener) {
        this.listener = albumActionListener;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The font is loaded again on every bind into the shared field, which the name and size
        // texts use below.
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Cairo-SemiBold.ttf");
        // With no view to recycle, a row is inflated and its children are cached in a ViewHolder
        // kept as the tag, so later binds skip findViewById.
        if (view == null) {
            view = this.inflater.inflate(R.layout.image_album_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.image_view_album_image);
            viewHolder.nameText = (TextView) view.findViewById(R.id.text_view_album_name);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.text_view_album_size);
            viewHolder.alphaView = (ImageView) view.findViewById(R.id.view_alpha);

            viewHolder.moreButton = (ImageView) view.findViewById(R.id.btnMoreDetails);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Size is applied again on every bind so a recycled row follows the current imageSize.
        // While imageSize is still 0, the cover gets zero width and height.
        viewHolder.image.getLayoutParams().width = this.imageSize;
        viewHolder.image.getLayoutParams().height = this.imageSize;
        try {
            // Both branches are needed, because a recycled row may still show the overlay of the
            // album it showed before.
            if (this.items.get(i).selected) {
                viewHolder.alphaView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alphaView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getView: ");
            sb.append(e);
            Log.e("ImageAlbumAdapter", sb.toString());
        }
        try {
            viewHolder.nameText.setText(this.items.get(i).name);
            viewHolder.nameText.setTypeface(this.typeface);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getView: ");
            sb.append(e);
            Log.e("ImageAlbumAdapter", sb.toString());
        }
        try {
            TextView textView = viewHolder.sizeText;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("(");
            // The count comes from paths.size(), so an album with 12 paths shows (12).
            sb2.append(this.items.get(i).paths.size());
            sb2.append(")");
            textView.setText(sb2.toString());
            viewHolder.sizeText.setTypeface(this.typeface);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getView: ");
            sb.append(e);
            Log.e("ImageAlbumAdapter", sb.toString());
        }
        // A null name makes equals throw. The catch logs it, and no cover load starts for
        // this row.
        try {
            // The camera entry is loaded without disk or memory caching
            if (this.items.get(i).name.equals("Take Photo")) {
                GifTypeRequest<String> stringRequest = Glide.with(this.context).load(this.items.get(i).coverPath).asGif();
                stringRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
                stringRequest.skipMemoryCache(true);
                stringRequest.placeholder(R.drawable.image_place_holder);
                stringRequest.into(viewHolder.image);
            } else {
                // A cover that is not the camera entry is a local file path, decoded at 200 by 200
                // and center-cropped, with white shown until it loads and a cross-fade when it
                // arrives.
                DrawableTypeRequest<Uri> requestBuilder = Glide.with(this.context).load(Uri.fromFile(new File(this.items.get(i).coverPath)));
                requestBuilder.placeholder(R.color.white);
                requestBuilder.override(200, 200);
                requestBuilder.centerCrop();
                requestBuilder.crossFade();
                requestBuilder.into(viewHolder.image);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getView: ");
            sb.append(e);
            Log.e("ImageAlbumAdapter", sb.toString());
        }
        // Listeners are set again on each bind because each anonymous class captures i. Without
        // this, a recycled row would report the position it was first bound for.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AlbumAdapter.this.listener != null) {
                    // The whole items list is passed with the position, so the listener looks the
                    // album up itself. Here view is the tapped more button.
                    AlbumAdapter.this.listener.onMoreClick(AlbumAdapter.this.items, Integer.valueOf(i), view);
                } else {
                    Log.e("ImageAlbumAdapter", "onClick: ");
                }
            }
        });
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AlbumAdapter.this.listener != null) {
                    AlbumAdapter.this.listener.onItemClick(AlbumAdapter.this.items, Integer.valueOf(i));
                } else {
                    Log.e("ImageAlbumAdapter", "onClick: ");
                }
            }
        });
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (AlbumAdapter.this.listener != null) {
                    AlbumAdapter.this.listener.onItemLongClick(AlbumAdapter.this.items, i);
                } else {
                    Log.e("ImageAlbumAdapter", "onLongClick: ");
                }
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click on release, and one press fires onItemLongClick and then onItemClick.
                return false;
            }
        });
        return view;
    }

    private static class ViewHolder {
        ImageView moreButton;
        ImageView alphaView;
        ImageView image;
        TextView nameText;
        TextView sizeText;

        private ViewHolder() {
        }
    }
}
