/*
 * Feeds a ViewPager one page per MediaItem: each page is inflated from pager_item, its
 * TouchImageView gets the shared touch listener, and Glide loads the item's file path into it.
 * GIFs load as animations with both disk and memory caching turned off, and other images load
 * center-cropped behind the same placeholder.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;

    /**
     * Holds the caller's list itself, not a copy, so changes to that list show in the pager after
     * notifyDataSetChanged.
     */
    ArrayList<MediaItem> items;
    /**
     * Set by ImageEditor: its slide-show touch handling, given to each page's image too, because
     * the image takes the touches that land on it and the pager's own listener never sees them.
     */
    View.OnTouchListener touchListener;

    public ImagePagerAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager_item, container, false);

        TouchImageView imgDisplay = (TouchImageView) itemView.findViewById(R.id.imageView);
        // The field is read when each page is built, so pages created before touchListener is set
        // get no listener.
        imgDisplay.setOnTouchListener(touchListener);

        // A PagerAdapter must add its page to the container itself; the returned view then acts as
        // the page's key.
        container.addView(itemView);

        String ext = FileUtils.getExtension(new File(items.get(position).path).getName());

        // Only the exact spellings gif and GIF take the animated path, so a name like Photo.Gif is
        // loaded as a still image.
        if (ext.equals("gif") || ext.equals("GIF")) {
            GifTypeRequest<String> glide = Glide.with(context)
                    .load(items.get(position).path)
                    .asGif();
            glide.diskCacheStrategy(DiskCacheStrategy.NONE);
            glide.skipMemoryCache(true);
            glide.placeholder(R.drawable.image_place_holder);
            glide.into(imgDisplay);
        } else {
            DrawableTypeRequest<String> glide = Glide.with(context)
                    .load(items.get(position).path);
            glide.placeholder(R.drawable.image_place_holder);
            glide.centerCrop();
            glide.into(imgDisplay);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs pager_item's root view to be a LinearLayout, the same object
        // instantiateItem returned.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // After an item is deleted every page is made again, so no page keeps a removed image.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, so identity comparison tells the pager which view belongs to
        // which item.
        return view == ((LinearLayout) object);
    }
}
