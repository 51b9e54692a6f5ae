package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import b.a.a.d_2;
import b.a.a.i;
import b.a.a.j;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per media item, each showing the file at that item's path in a zoomable image view. The
 * page count follows the list size.
 */
public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;

    ArrayList<MediaItem> items;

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

        // The inflated view is added here and returned as the page key, so isViewFromObject can
        // match the page by identity.
        container.addView(itemView);

        String ext = d.a.a.a.b_2.a(new File(items.get(position).path).getName());

        // Only an all-lowercase or all-uppercase "gif" takes this branch. A mixed-case name like
        // "Gif" goes to the still-image branch.
        if (ext.equals("gif") || ext.equals("GIF")) {
            i<String> glide = j.b(context)
                    .a(items.get(position).path)
                    .l();
            glide.a_10(b.a.a.q.i.b_2.NONE);
            glide.a_11(true);
            glide.a_6(R.drawable.image_place_holder);
            glide.a(imgDisplay);
        } else {
            d_2 glide = j.b(context)
                    .a(items.get(position).path);
            glide.a_6(R.drawable.image_place_holder);
            glide.j();
            glide.a(imgDisplay);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of pager_item must be a LinearLayout, or this cast and the one in
        // isViewFromObject throw ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }
}
