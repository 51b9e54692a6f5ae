/*
 * Binds a grid of MediaItem cells, where an entry is either a single file or a folder whose
 * children come from getAlbumItems. Every cell loads path as a local file at 200 by 200 and shows
 * isSelected through an overlay. Folder cells also show a strip with the name and child count.
 * Taps, long presses and the more button go to an ItemActionListener along with a Boolean flag. A
 * folder tap passes the folder's children instead of the outer list.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ItemActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

/**
 * Grid of MediaItem cells. An entry with isFolder set also shows its name and child count. The list
 * is held by reference, so the caller's changes appear on the next notifyDataSetChanged.
 */
public class VideoGridAdapter extends BaseAdapter {
    protected int imageSize;
    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<MediaItem> items;
    /**
     * The type arguments are the list, the position, the folder flag and the view. It is unset
     * until setListener is called. The tap and long-press handlers catch the NullPointerException
     * that an unset listener causes.
     */
    private ItemActionListener<ArrayList<MediaItem>, Integer, Boolean, View> listener;

    public VideoGridAdapter(Activity activity,
                            Context context, ArrayList<MediaItem> arrayList) {
        this.items = arrayList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setImageSize(int i) {
        this.imageSize = i;
    }

    public void setListener(ItemActionListener itemActionListener) {
        this.listener = itemActionListener;
    }

    @Override
    public int getCount() {
        // Count, item and id read items directly, so they reflect what the shared list holds now,
        // and ids are positions.
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // A new row is inflated once, and its six child views are cached in a holder kept as
            // the tag.
            view = this.inflater.inflate(R.layout.hide_photo_grid_row, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.hide_photo_row_image);
            viewHolder.alphaView = (RelativeLayout) view.findViewById(R.id.view_alpha);
            viewHolder.albumLayout = (RelativeLayout) view.findViewById(R.id.albumViewLayout);
            viewHolder.nameText = (TextView) view.findViewById(R.id.text_view_album_name);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.text_view_album_size);

            viewHolder.moreButton = (ImageView) view.findViewById(R.id.btnMoreDetails);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The image and overlay both take imageSize on every bind, so the overlay covers the image
        // in recycled rows.
        viewHolder.image.getLayoutParams().width = this.imageSize;
        viewHolder.image.getLayoutParams().height = this.imageSize;
        viewHolder.alphaView.getLayoutParams().width = this.imageSize;
        viewHolder.alphaView.getLayoutParams().height = this.imageSize;
        if (this.items.get(i).isSelected) {
            viewHolder.alphaView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.alphaView.setVisibility(View.GONE);
        }
        // Folder cells are loaded from their own path too. The decode is fixed at 200 by 200 and
        // center-cropped over a white placeholder.
        DrawableTypeRequest<Uri> requestBuilder = Glide.with(this.context).load(Uri.fromFile(new File(this.items.get(i).path)));
        requestBuilder.placeholder(R.color.white);
        requestBuilder.override(200, 200);
        requestBuilder.centerCrop();
        requestBuilder.crossFade();
        requestBuilder.into(viewHolder.image);
        // Visibility is set both ways so that a file cell recycled from a folder cell hides the
        // old name and count strip.
        if (this.items.get(i).isFolder) {
            viewHolder.albumLayout.setVisibility(View.VISIBLE);
            TextView textView = viewHolder.sizeText;
            // A folder with 5 children shows (5).
            textView.setText("(" + this.items.get(i).getAlbumItems().size() + ")");
            viewHolder.nameText.setText(this.items.get(i).name);
        } else {
            viewHolder.albumLayout.setVisibility(View.GONE);
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // For an album the children list is passed with the index of its first child.
                    // An album at position 3 gives (children, 0, true).
                    if (VideoGridAdapter.this.items.get(i).isFolder) {
                        VideoGridAdapter.this.listener.onItemClick(VideoGridAdapter.this.items.get(i).getAlbumItems(), Integer.valueOf(0), Boolean.valueOf(true), view);
                    } else {
                        VideoGridAdapter.this.listener.onItemClick(VideoGridAdapter.this.items, Integer.valueOf(i), Boolean.valueOf(false), view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Returning true consumes the long press, so no click follows when the finger lifts. Long
        // clicks always pass the outer list, even for albums.
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                try {
                    if (VideoGridAdapter.this.items.get(i).isFolder) {
                        VideoGridAdapter.this.listener.onItemLongClick(VideoGridAdapter.this.items, Integer.valueOf(i), Boolean.valueOf(true), view);
                    } else {
                        VideoGridAdapter.this.listener.onItemLongClick(VideoGridAdapter.this.items, Integer.valueOf(i), Boolean.valueOf(false), view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is always false here, even for a folder cell, and the outer list and
                // position are passed.
                VideoGridAdapter.this.listener.onMoreClick(VideoGridAdapter.this.items, Integer.valueOf(i), view, Boolean.valueOf(false));
            }
        });
        return view;
    }

    /**
     * Caches a row's six child views, and is kept as the row's tag.
     */
    private static class ViewHolder {
        public RelativeLayout albumLayout;
        public RelativeLayout alphaView;
        public ImageView image;
        public TextView nameText;
        public TextView sizeText;
        ImageView moreButton;

        private ViewHolder() {
        }
    }
}
