/*
 * Scans the hidden image and video roots into MediaItem lists: each subfolder with files becomes
 * one folder item carrying its children, and a loose file at the root is kept only when its
 * extension matches. Empty subfolders are deleted during the scan, so listing also prunes storage.
 * The remaining helpers act on the hosting fragment: a lazily loaded font applied down a view
 * tree, an ad banner shown or hidden, and FileProvider Uris handed to share and set-as choosers.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads.AdConfig;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Base fragment with shared helpers for loading hidden albums, showing ads and sharing files.
 */
public class BaseFragment extends Fragment {
    /**
     * Request code sent with the set-as chooser, so its result comes back to onActivityResult
     * under 90.
     */
    private int setAsRequestCode = 90;

    /**
     * Loaded from assets on the first applyTypeface call and reused by later calls on this
     * fragment.
     */
    private Typeface typeface;

    /**
     * Returns an empty list when the image root is missing or unreadable, since listFiles then
     * gives null; entry order is whatever listFiles returns, which Java does not fix.
     */
    public ArrayList<MediaItem> loadImageAlbums(FragmentActivity activity) {
        ArrayList<MediaItem> data = new ArrayList<>();
        new PreferenceHelper(activity);

        File rootAlbum = new File(StoragePaths.imageDir);

        File[] listOfFiles = rootAlbum.listFiles();

        if (listOfFiles != null) {
            for (File listOfFile : listOfFiles) {
                if (listOfFile != null) {
                    // Subfolder case: every child file becomes an item with no extension check,
                    // and the folder itself is wrapped as one album item.
                    if (listOfFile.isDirectory()) {

                        MediaItem media = new MediaItem();
                        String basePath = listOfFile.getParent();
                        File f = new File(listOfFile.getPath());
                        // Last path segment, e.g. a folder ending in /Trips gives Trips, used as
                        // both album and display name.
                        String base = f.getPath().substring(f.getPath().lastIndexOf("/") + 1);

                        ArrayList<MediaItem> items = new ArrayList<>();

                        File[] listForChild = listOfFile.listFiles();
                        for (File aListForChild : listForChild) {
                            String path = aListForChild.getParent();
                            File f1 = new File(aListForChild.getPath());
                            String file = f1.getPath().substring(f1.getPath().lastIndexOf("/") + 1);
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.isFolder = false;
                            // For a folder child, parentPath and albumPath both hold the album
                            // directory's path.
                            mediaItem.parentPath = path;
                            mediaItem.size = 0;
                            mediaItem.name = file;
                            mediaItem.albumName = base;
                            mediaItem.albumPath = path;
                            mediaItem.path = aListForChild.getPath();
                            mediaItem.folderPath = "";
                            mediaItem.isSelected = false;
                            items.add(mediaItem);
                        }


                        // Only folders with at least one child are listed; the first child in
                        // listFiles order supplies the cover path.
                        if (items.size() > 0) {
                            media.setItems(items);
                            media.parentPath = basePath;
                            media.isFolder = true;
                            media.size = 0;
                            media.name = base;
                            media.albumName = base;
                            media.albumPath = listOfFile.getPath();
                            media.path = items.get(0).path;
                            media.folderPath = listOfFile.getPath();
                            media.isSelected = false;
                            data.add(media);

                        } else {
                            // Empty album folders are removed from disk during the scan; the log
                            // line prints the root path held in basePath, not the removed folder.
                            listOfFile.delete();
                            Log.e("BaseFragment", "Delete Empty Directory: " + basePath);
                        }


                    } else {

                        // Loose file directly under the root: its album name is the root folder's
                        // own name, and it is kept only for these exact spellings, so a name
                        // ending in .Jpg is skipped.
                        String file = listOfFile.getPath().substring(listOfFile.getPath().lastIndexOf("/") + 1);

                        File f = new File(listOfFile.getParent());
                        String albumName = f.getPath().substring(f.getPath().lastIndexOf("/") + 1);

                        if (file.endsWith(".jpg") || file.endsWith(".JPG") || file.endsWith(".jpeg") || file.endsWith(".JPEG")
                                || file.endsWith(".png") || file.endsWith(".PNG")
                                || file.endsWith(".gif") || file.endsWith(".GIF")) {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.isFolder = false;
                            // Root-level items get an empty parentPath, while folder children get
                            // their album directory.
                            mediaItem.parentPath = "";
                            mediaItem.size = 0;
                            mediaItem.name = file;
                            mediaItem.path = listOfFile.getPath();
                            mediaItem.albumName = albumName;
                            mediaItem.albumPath = f.getPath();
                            mediaItem.folderPath = "";
                            mediaItem.isSelected = false;
                            data.add(mediaItem);

                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Depth-first walk: nested ViewGroups are recursed into and every TextView, including
     * subclasses such as Button, gets the font.
     */
    public void applyTypeface(ViewGroup vg) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(vg.getContext().getAssets(), "fonts/Cairo-SemiBold.ttf");
        }
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                applyTypeface((ViewGroup) v);
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden banner takes no layout space; a new default
     * AdRequest is built on each call.
     */
    public void loadAd(AdView mAdView) {
        if (AdConfig.shouldShowAds()) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one FileProvider Uri per item, in list order, and offers them all in a single share chooser.
     * Failures are caught and only printed.
     */
    public void shareImages(ArrayList<MediaItem> items) {
        // getUriForFile runs before the try, so only the intent and chooser steps are covered by
        // the catch; FileProvider throws here for a path outside its configured roots.
        ArrayList<Uri> uris = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            String path = items.get(i).path;
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", file);
            uris.add(uri);
        }
        try {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("image/*");
            // The later setAction replaces ACTION_SEND, so the intent goes out as
            // ACTION_SEND_MULTIPLE with the Uri list under EXTRA_STREAM.
            intentShareFile.setAction(Intent.ACTION_SEND_MULTIPLE);
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intentShareFile, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scan as loadImageAlbums over StoragePaths.videoDir; only the filter for loose root
     * files differs, accepting mp4, 3gp and mkv in all-lower or all-upper case.
     */
    public ArrayList<MediaItem> loadVideoAlbums(FragmentActivity activity) {
        ArrayList<MediaItem> data = new ArrayList<>();
        new PreferenceHelper(activity);

        File rootAlbum = new File(StoragePaths.videoDir);
        File[] listOfFiles = rootAlbum.listFiles();

        if (listOfFiles != null) {
            for (File listofFile : listOfFiles) {
                if (listofFile != null) {
                    if (listofFile.isDirectory()) {
                        MediaItem media = new MediaItem();
                        String basePath = listofFile.getParent();

                        File f = new File(listofFile.getPath());
                        String base = f.getPath().substring(f.getPath().lastIndexOf("/") + 1);

                        ArrayList<MediaItem> items = new ArrayList<>();

                        File[] listForChild = listofFile.listFiles();

                        // As with images, folder children are taken with no extension check.
                        for (File aListForChild : listForChild) {
                            String path = aListForChild.getParent();
                            File f1 = new File(aListForChild.getPath());
                            String file = f1.getPath().substring(f1.getPath().lastIndexOf("/") + 1);

                            MediaItem mediaItem = new MediaItem();
                            mediaItem.isFolder = false;
                            mediaItem.parentPath = path;
                            mediaItem.size = 0;
                            mediaItem.name = file;
                            mediaItem.albumName = base;
                            mediaItem.albumPath = path;
                            mediaItem.path = aListForChild.getPath();
                            mediaItem.folderPath = "";
                            mediaItem.isSelected = false;
                            items.add(mediaItem);
                        }

                        if (items.size() > 0) {
                            media.setItems(items);
                            media.parentPath = basePath;
                            media.isFolder = true;
                            media.size = 0;
                            media.name = base;
                            media.albumName = base;
                            media.albumPath = listofFile.getPath();
                            media.path = items.get(0).path;
                            media.folderPath = listofFile.getPath();
                            media.isSelected = false;
                            data.add(media);

                        } else {
                            // Empty video folders are deleted from disk in the same way.
                            listofFile.delete();
                            Log.e("BaseFragment", "Delete Empty Directory: " + basePath);
                        }


                    } else {
                        String file = listofFile.getPath().substring(listofFile.getPath().lastIndexOf("/") + 1);

                        File f = new File(listofFile.getParent());
                        String albumName = f.getPath().substring(f.getPath().lastIndexOf("/") + 1);

                        if (file.endsWith(".mp4") || file.endsWith(".MP4") || file.endsWith(".3gp") || file.endsWith(".3GP")
                                || file.endsWith(".mkv") || file.endsWith(".MKV")) {

                            MediaItem mediaItem = new MediaItem();
                            mediaItem.isFolder = false;
                            mediaItem.parentPath = "";
                            mediaItem.size = 0;
                            mediaItem.name = file;
                            mediaItem.path = listofFile.getPath();
                            mediaItem.albumName = albumName;
                            mediaItem.albumPath = f.getPath();
                            mediaItem.folderPath = "";
                            mediaItem.isSelected = false;
                            data.add(mediaItem);
                        }

                    }
                }
            }
        }
        return data;
    }

    /**
     * Offers the file to apps that accept ACTION_ATTACH_DATA, such as wallpaper or contact-photo
     * pickers; the read-grant flag lets the chosen app open the content Uri.
     */
    public void setAsWallpaper(String filePath) {
        try {
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", new File(filePath));
            Intent intentSetAs = new Intent(Intent.ACTION_ATTACH_DATA);
            intentSetAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentSetAs.setDataAndType(imageUri, "image/*");
            intentSetAs.putExtra("jpg", "image/*");
            // Here getUriForFile sits inside the try, so a path the provider does not cover is
            // caught and printed rather than thrown.
            startActivityForResult(Intent.createChooser(intentSetAs, getString(R.string.set_as)), setAsRequestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
