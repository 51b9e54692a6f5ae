/*
 * Builds the grid of hidden media, where each entry is either a single photo or an album folder,
 * and forwards taps to an ItemActionListener. getView reuses rows through a tag holder. It sizes
 * the photo and its selection overlay to imageSize, shows the overlay for selected items and loads
 * the path with Glide. Folder entries also show the album name and item count. Clicks, long clicks
 * and the more button each call back with a list, a position and the view, so setListener must be
 * called before the user touches a row.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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

import java.util.ArrayList;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class HidePhotoAdapter extends BaseAdapter {
    protected ArrayList<MediaItem> items;
    protected Context context;
    protected LayoutInflater inflater = null;
    protected int imageSize;

    /**
     * The type parameters are the list passed back, the position, a folder flag and the tapped
     * view.
     */
    private ItemActionListener<ArrayList<MediaItem>, Integer, Boolean, View> listener;

    public class HidePhotoHolder {
        public ImageView photo,moreButton;
        public RelativeLayout alphaView,albumLayout;
        public TextView albumName,albumSize;
    }

    public HidePhotoAdapter(Activity activity, Context context, ArrayList<MediaItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setImageSize(int size) {
        this.imageSize = size;
    }

    public void setListener(ItemActionListener<ArrayList<MediaItem>, Integer, Boolean,View> l){
        this.listener=l;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HidePhotoHolder holder;

        // A view is inflated only when the grid has none to recycle; the holder stored as the tag
        // saves repeated findViewById calls on later binds.
        if (view == null) {
            view = inflater.inflate(R.layout.hide_photo_grid_row, null);
            holder = new HidePhotoHolder();
            holder.photo = view.findViewById(R.id.hide_photo_row_image);
            holder.alphaView = view.findViewById(R.id.view_alpha);
            holder.albumLayout = view.findViewById(R.id.albumViewLayout);
            holder.albumName = view.findViewById(R.id.text_view_album_name);
            holder.albumSize = view.findViewById(R.id.text_view_album_size);
            holder.moreButton = view.findViewById(R.id.btnMoreDetails);

            view.setTag(holder);
        } else {
            holder = (HidePhotoHolder) view.getTag();
        }

        // Both the photo and the overlay are resized on every bind, so a recycled row always
        // matches the current imageSize.
        holder.photo.getLayoutParams().width = this.imageSize;
        holder.photo.getLayoutParams().height = this.imageSize;
        holder.alphaView.getLayoutParams().width = this.imageSize;
        holder.alphaView.getLayoutParams().height = this.imageSize;
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's overlay.
        if (this.items.get(position).isSelected) {
            holder.alphaView.setVisibility(View.VISIBLE);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }
       DrawableTypeRequest<String> request = Glide.with(this.context).load(this.items.get(position).path);
       request.placeholder(R.color.white);
       request.into(holder.photo);


       // Listeners are replaced on every bind, so a recycled row reports its current position. For
       // an album the click passes that album's items from its first one and true; a plain item
       // passes the whole list and false.
       holder.photo.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Any exception from the listener, including a null listener, is caught and
               // printed, so the tap does nothing instead of crashing.
               try {
                   Log.e( "HidePhotoAdapter", "onClick: " );
                   if (items.get(position).isFolder) {
                       listener.onItemClick(items.get(position).getAlbumItems(), 0, true,view);
                   } else {
                       listener.onItemClick(items, position, false,view);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });

       // Both branches set the album layout's visibility because a recycled folder row may be
       // rebound to a plain photo.
       if (items.get(position).isFolder){
           holder.albumLayout.setVisibility(View.VISIBLE);
           holder.albumSize.setText("("+items.get(position).getAlbumItems().size()+")");
           holder.albumName.setText(items.get(position).albumName);
       }else {
           holder.albumLayout.setVisibility(View.GONE);
       }

       holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View view) {
               try {
                   Log.e( "HidePhotoAdapter", "onLongClick: " );
                   if (items.get(position).isFolder) {
                       // Unlike the click, a long press on a folder passes the full list and the
                       // folder's position, with true marking it as a folder.
                       listener.onItemLongClick(items, position, true,view);
                   } else {
                       listener.onItemLongClick(items, position, false,view);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }

               // Returning true consumes the long press, so releasing it does not fire the click
               // listener.
               return true;
           }
       });

       holder.moreButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The more button passes false as the last argument for every entry, folder or not,
               // and needs the listener to be set.
               listener.onMoreClick(items,position,view,false);
           }
       });

        return view;
    }
}
