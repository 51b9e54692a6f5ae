/*
 * Shows a grid of MediaItem thumbnails with a selection overlay and a text filter on item names.
 * getFilter returns one ImageFilter. Its background pass builds a list from originalItems, and its
 * publish step swaps that list into items and refreshes the grid. getView binds whatever items
 * holds at that moment, so while a query is active the positions sent to the listener index the
 * filtered list. Clicks and long clicks go to an AlbumActionListener, and any exception inside
 * that call is caught and printed.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.AlbumActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class SelectImageAdapter extends BaseImageListAdapter<MediaItem> implements Filterable {
    /**
     * Until setListener is called, a tap throws NullPointerException inside the handler, and the
     * catch prints it, so the tap has no effect.
     */
    private AlbumActionListener<ArrayList<MediaItem>, Integer, View> listener;
    ImageFilter filter;

    public SelectImageAdapter(Activity activity, Context context, ArrayList<MediaItem> arrayList) {
        super(activity, context, arrayList);
    }

    public void setListener(AlbumActionListener albumActionListener) {
        this.listener = albumActionListener;
    }

    /**
     * The filter is created lazily, and later calls return the same instance.
     */
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ImageFilter();
        }
        return this.filter;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.image_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.image_view_image_select);
            viewHolder.alphaView = (RelativeLayout) view.findViewById(R.id.view_alpha);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The thumbnail and the overlay both take imageSize, so the overlay covers the image in
        // recycled rows too.
        viewHolder.image.getLayoutParams().width = this.imageSize;
        viewHolder.image.getLayoutParams().height = this.imageSize;
        viewHolder.alphaView.getLayoutParams().width = this.imageSize;
        viewHolder.alphaView.getLayoutParams().height = this.imageSize;
        try {
            if (this.items.get(i).isSelected) {
                viewHolder.alphaView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alphaView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getView: ");
            sb.append(e);
            Log.e("InnerAlbumGenericAdapte", sb.toString());
        }
        try {
            // The path is passed as a plain string. The thumbnail is decoded at 150 by 150 and
            // center-cropped, with the placeholder drawable shown while it loads.
            DrawableTypeRequest<String> requestBuilder = Glide.with(this.context).load(this.items.get(i).path);
            requestBuilder.placeholder(R.drawable.image_place_holder);
            requestBuilder.override(150, 150);
            requestBuilder.centerCrop();
            requestBuilder.crossFade();
            requestBuilder.into(viewHolder.image);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("getView Size: ");
            sb.append(e);
            Log.e("InnerAlbumGenericAdapte", sb.toString());
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Items is read at tap time, so after a filter publishes, i indexes the
                    // filtered list that this row was bound from.
                    SelectImageAdapter.this.listener.onItemClick(SelectImageAdapter.this.items, Integer.valueOf(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Returning true consumes the long press, so no click follows on release.
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                try {
                    SelectImageAdapter.this.listener.onItemLongClick(SelectImageAdapter.this.items, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        return view;
    }

    /**
     * Caches a row's thumbnail and overlay, and is kept as the row's tag.
     */
    private static class ViewHolder {
        public RelativeLayout alphaView;
        public ImageView image;

        private ViewHolder() {
        }
    }

    private class ImageFilter extends Filter {
        private ImageFilter() {
        }

        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // An empty or null query returns the original list object itself, not a copy, so the
            // grid shows every item again.
            if (charSequence == null || charSequence.length() <= 0) {
                filterResults.count = SelectImageAdapter.this.originalItems.size();
                filterResults.values = SelectImageAdapter.this.originalItems;
            } else {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < SelectImageAdapter.this.originalItems.size(); i++) {
                    // The match is a case-insensitive substring test. For example, the query cat
                    // matches the name Black_Cat.jpg, because both are upper-cased, giving CAT and
                    // BLACK_CAT.JPG.
                    if (SelectImageAdapter.this.originalItems.get(i).name.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        // Each match is a new MediaItem built from the original's six fields, so
                        // the filtered list holds objects separate from those in originalItems.
                        arrayList.add(new MediaItem(SelectImageAdapter.this.originalItems.get(i).id, SelectImageAdapter.this.originalItems.get(i).name, SelectImageAdapter.this.originalItems.get(i).path, SelectImageAdapter.this.originalItems.get(i).newPath, SelectImageAdapter.this.originalItems.get(i).parentPath, SelectImageAdapter.this.originalItems.get(i).isSelected));
                    }
                }
                filterResults.count = arrayList.size();
                filterResults.values = arrayList;
            }
            return filterResults;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. Replacing items and notifying makes getCount and getView use
            // the result.
            SelectImageAdapter.this.items = (ArrayList) filterResults.values;
            SelectImageAdapter.this.notifyDataSetChanged();
        }
    }
}
