/*
 * Binds the video album grid. Each row shows a cover from a local file, the album name, a count of
 * its paths and a selection overlay, and reports more, click and long-click events to an
 * AlbumActionListener. It uses the same row layout and view ids as the photo album grid, and
 * relies on BaseAlbumGridAdapter for items, context, inflater, imageSize and typeface. Each field
 * binds in its own try, so an album with a null name, paths or cover path is logged under
 * VideoAlbumAdapter while the rest of the row still binds. No row here is loaded as a GIF.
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
import com.bumptech.glide.Glide;

public class VideoAlbumGridAdapter extends BaseAlbumGridAdapter<Album> {
    /**
     * Null until setListener is called. Each handler checks it and logs instead of calling while
     * it is unset.
     */
    private AlbumActionListener<ArrayList<Album>, Integer, View> listener;

    public VideoAlbumGridAdapter(Activity activity, Context context, ArrayList<Album> arrayList) {
        super(activity, context, arrayList);
    }

    public void setListener(AlbumActionListener albumActionListener) {
        this.listener = albumActionListener;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Loaded again on each bind into the inherited field that the size and name texts use
        // below.
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Cairo-SemiBold.ttf");
        // A new row is inflated once, and its five child views are cached in a holder kept as the
        // tag.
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
        // Applied on every bind so a recycled row follows the current imageSize.
        viewHolder.image.getLayoutParams().width = this.imageSize;
        viewHolder.image.getLayoutParams().height = this.imageSize;
        try {
            TextView textView = viewHolder.sizeText;
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            // An album whose paths hold 7 videos shows "(7)". A null paths list is caught and
            // logged.
            sb.append(this.items.get(i).paths.size());
            sb.append(")");
            textView.setText(sb.toString());
            viewHolder.sizeText.setTypeface(this.typeface);
        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
        }
        try {
            viewHolder.nameText.setText(this.items.get(i).name);
            viewHolder.nameText.setTypeface(this.typeface);
        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
        }
        try {
            // Both branches are needed, because a recycled row would otherwise keep the previous
            // album's overlay.
            if (this.items.get(i).selected) {
                viewHolder.alphaView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alphaView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
        }
        try {
            // A null coverPath makes the File constructor throw NullPointerException, which the
            // catch logs with its stack trace. A valid path is decoded at 200 by 200 and
            // center-cropped over a white placeholder.
            DrawableTypeRequest<Uri> requestBuilder = Glide.with(this.context).load(Uri.fromFile(new File(this.items.get(i).coverPath)));
            requestBuilder.placeholder(R.color.white);
            requestBuilder.override(200, 200);
            requestBuilder.centerCrop();
            requestBuilder.crossFade();
            requestBuilder.into(viewHolder.image);
        } catch (Exception e) {
            Log.e("VideoAlbumAdapter", "getView: " + e);
            e.printStackTrace();
        }
        // Handlers are replaced on each bind because they capture i, and they read the listener
        // field at tap time.
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoAlbumGridAdapter.this.listener != null) {
                    VideoAlbumGridAdapter.this.listener.onMoreClick(VideoAlbumGridAdapter.this.items, Integer.valueOf(i), view);
                } else {
                    Log.e("VideoAlbumAdapter", "onClick: ");
                }
            }
        });
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (VideoAlbumGridAdapter.this.listener != null) {
                    VideoAlbumGridAdapter.this.listener.onItemClick(VideoAlbumGridAdapter.this.items, Integer.valueOf(i));
                } else {
                    Log.e("VideoAlbumAdapter", "onClick: ");
                }
            }
        });
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (VideoAlbumGridAdapter.this.listener != null) {
                    VideoAlbumGridAdapter.this.listener.onItemLongClick(VideoAlbumGridAdapter.this.items, i);
                } else {
                    Log.e("VideoAlbumAdapter", "onLongClick: ");
                }
                // Returning false leaves the long press unconsumed, so the click handler also
                // fires on release.
                return false;
            }
        });
        return view;
    }

    /**
     * Holds one row's cached child views, and is stored as the row's tag.
     */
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
