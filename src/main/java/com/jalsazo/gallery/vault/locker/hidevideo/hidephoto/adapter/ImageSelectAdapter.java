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

import b.a.a.d_2;
import b.a.a.j;

public class ImageSelectAdapter extends ArrayListAdapter<MediaItem> {

    private static class ImageSelectHolder {
        public RelativeLayout background;
        public ImageView image;

    }

    public ImageSelectAdapter(Activity activity, Context context, ArrayList<MediaItem> mediaItems) {
        super(activity, context, mediaItems);
    }

    /**
     * A recycled row gets its holder back from the tag; every row inflated here sets that tag.
     */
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
        // Sizes are set on every bind because a recycled row may carry an older imageSize;
        // imageSize stays 0 until setImageSize is called.
        imageSelectHolder.image.getLayoutParams().width = imageSize;
        imageSelectHolder.image.getLayoutParams().height = imageSize;
        imageSelectHolder.background.getLayoutParams().width = imageSize;
        imageSelectHolder.background.getLayoutParams().height = imageSize;
        // Failures while marking the selection or starting the load are swallowed, so a bad
        // position or path leaves the row's earlier state.
        try {
            imageSelectHolder.background.setVisibility(items.get(position).selected ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
        }
        try {
            j.a(imageSelectHolder.image);
            d_2 request = j.b(this.context).a(items.get(position).path);
            request.a_6(R.color.white);
            request.a_7(200, 200);
            request.j();
            request.i();
            request.a(imageSelectHolder.image);
        } catch (Exception e2) {

        }
        return view;
    }
}
