/*
 * Shows the vault's hidden photos in a grid and lets the user act on them: open one in
 * ImageEditor, select several to unhide, delete, share or set as wallpaper, or use the popup on an
 * album item to delete it, show its details or rename it. onCreateView loads the items with
 * loadImageAlbums, puts folders first, wraps them in a HidePhotoAdapter and routes the adapter's
 * click callbacks to opening the editor or to toggleSelection. The static allPhotos, currentList
 * and photoAdapter, together with selectedCount, selectionMode and allSelected, form the shared
 * selection state; the toolbar follows it through showSelectionToolbar and restoreToolbar. File
 * work runs in AsyncTasks that end with reloadPhotos, which rebuilds the list and adapter. The
 * select-all and sort buttons in MainActivity first check a stored lock status.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ImageEditor;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.HidePhotoAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ItemActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ListUpdateListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ScanCallback;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.FileSortDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements View.OnClickListener so that the four bottom-bar icons bound in bindViews share one
 * onClick switch.
 */
public class HidePhotoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance of this fragment. It is replaced on every load,
     * reload and list update. updateGridColumns null-checks it because it can run before the first
     * adapter exists.
     */
    public static HidePhotoAdapter photoAdapter;

    /**
     * Static and reassigned with a new list on every load instead of being cleared, so an adapter
     * built earlier keeps the older list. Selection lives on its items' isSelected flags.
     */
    public static ArrayList<MediaItem> allPhotos;
    /**
     * Set to the list the adapter hands over on each click or long press. All later lookups by
     * position use this list.
     */
    public static ArrayList<MediaItem> currentList;
    private FloatingActionButton unlockButton;
    private Activity activity;
    /**
     * Holds the album path of the photo that was last long-pressed to start a selection.
     */
    private String currentAlbumPath;
    private ListUpdateListener albumListener;
    private GridView gridView;
    private ImageView editIcon, deleteIcon;
    private ImageView wallpaperIcon, shareIcon;
    private LinearLayout bottomControls;
    private Context context;
    /**
     * These three codes are compared in onActivityResult to decide between showing the unlock
     * dialog and reloading the grid.
     */
    private int pickRequestCode = 333;
    private int createRequestCode = 444;
    private int restoreRequestCode = 555;
    /**
     * Counts the selected photos. toggleSelection raises or lowers it by one per tap, and
     * selectAll sets it to a fresh count. When it reaches zero, selection mode ends.
     */
    private int selectedCount = 0;
    /**
     * True only after selectAll. It decides whether the select-all button selects everything or
     * clears everything.
     */
    private boolean allSelected = false;
    /**
     * While true, a tap toggles a photo's selection instead of opening it in the editor.
     */
    private boolean selectionMode = false;
    private RelativeLayout emptyHintLayout;
    /**
     * Supplies the lock status that gates the top-bar buttons and the stored "oldPath" list that
     * UnlockPhotosTask uses to find each photo's original location.
     */
    private PreferenceHelper prefs;
    private Typeface typeface;


    /**
     * These are fields rather than locals and are reused for every photo that UnlockPhotosTask
     * restores, so two unlock tasks running at once would share them.
     */
    File tempFile;
    ContentValues tempValues;

    /**
     * Asks for confirmation before deleting the album of the item at position. The actual work is
     * done by DeleteAlbumTask.
     */
    private void showDeleteAlbumDialog(final ArrayList<MediaItem> list,
                                       final Integer position) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_album_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);

        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);

        TextView exithint = (TextView) dialog.findViewById(R.id.exithint1);
        exithint.setTypeface(typeface);

        Button btndeleteAlbum = (Button) dialog.findViewById(R.id.btndeleteimage);
        btndeleteAlbum.setTypeface(typeface);
        btndeleteAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task keeps the list and position and reads them later on a background
                // thread. The list must therefore still hold the same item at that index when the
                // task runs.
                DeleteAlbumTask task = new DeleteAlbumTask(list, position);
                task.execute();
                dialog.dismiss();
            }
        });

        Button btncancelAlbum = (Button) dialog.findViewById(R.id.btncanceldelete);
        btncancelAlbum.setTypeface(typeface);
        btncancelAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * MenuPopupHelper and MenuBuilder are restricted appcompat classes. The lint suppression
     * allows them to be used so that the popup can force its menu icons to show.
     */
    @SuppressLint("RestrictedApi")
    private void showAlbumPopupMenu(final ArrayList<MediaItem> list,
                                    final Integer position, View view) {
        // The PopupMenu is used only to inflate the menu and hold the click listener. It is shown
        // through the MenuPopupHelper below, not through its own show().
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.MyPopupMenu), view);
        popupMenu.getMenuInflater().inflate(R.menu.private_popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:
                        showDeleteAlbumDialog(list, position);
                        break;
                    case R.id.menu_details:
                        showDetailsDialog(list, position);
                        break;
                    case R.id.menu_rename:
                        showRenameDialog(list, position);
                        break;
                }
                // Returns true for every item id, including ids that match no case, so each click
                // counts as handled.
                return true;
            }
        });

        // The cast works because appcompat's PopupMenu builds its menu as a MenuBuilder. The
        // helper is anchored to the tapped view and aligned to its end edge.
        MenuPopupHelper popup = new MenuPopupHelper(getContext(), (MenuBuilder) popupMenu.getMenu(), view);
        popup.setForceShowIcon(true);
        popup.setGravity(Gravity.END);
        popup.show();
    }


    /**
     * Must run before restoreToolbar or any other code that touches these views, because those
     * fields are null until this method assigns them.
     */
    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.grid_view_private_photo_album);
        emptyHintLayout = (RelativeLayout) view.findViewById(R.id.hintNoHideImageLayout);
        bottomControls = (LinearLayout) view.findViewById(R.id.bottomControlLayout);
        unlockButton = (FloatingActionButton) view.findViewById(R.id.btnImageUnloackButton);
        editIcon = (ImageView) view.findViewById(R.id.edit_ic);
        deleteIcon = (ImageView) view.findViewById(R.id.delete_ic);
        wallpaperIcon = (ImageView) view.findViewById(R.id.setWallpaper_ic);
        shareIcon = (ImageView) view.findViewById(R.id.share_ic);

        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        wallpaperIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    /**
     * Fills the details dialog for the item at position. The size is the sum of the image files
     * directly inside folderPath; subfolders are not counted. For example, a.jpg of 2000 bytes,
     * b.PNG of 3000 bytes and c.txt of 500 bytes give 5000 bytes. The date is the last-modified
     * time of the item's own path.
     */
    private void showDetailsDialog(final ArrayList<MediaItem> albumItems, Integer position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.album_detail_dialog);
        dialog.setTitle("Details");
        dialog.setCancelable(true);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView nameHint = (TextView) dialog.findViewById(R.id.hintname);
        TextView name = (TextView) dialog.findViewById(R.id.txtAlbumName);
        TextView pathHint = (TextView) dialog.findViewById(R.id.hintpath);
        TextView path = (TextView) dialog.findViewById(R.id.txtAlbumPath);
        TextView sizeHint = (TextView) dialog.findViewById(R.id.hintsize);
        TextView size = (TextView) dialog.findViewById(R.id.txtAlbumSize);
        TextView itemHint = (TextView) dialog.findViewById(R.id.hintitem);
        TextView item = (TextView) dialog.findViewById(R.id.txtAlbumItem);
        TextView dateHint = (TextView) dialog.findViewById(R.id.hintdate);
        TextView date = (TextView) dialog.findViewById(R.id.txtAlbumCreatedOn);
        TextView btnClose = (TextView) dialog.findViewById(R.id.btnCloseDialog);
        long totalSize = 0;
        File file = new File(albumItems.get(position).folderPath);
        final String[] list = file.list();
        // File.list() returns null when folderPath is not a readable directory. In that case the
        // size stays 0.
        if (list != null) {
            for (final String f : list) {
                File file1 = new File(file + "/" + f);
                if (file1.exists()) {
                    final int ln = file1.getPath().lastIndexOf("/");
                    String fileName = file1.getPath().substring(ln + 1);

                    // Suffixes match only in exact lower case or exact upper case, so a name
                    // ending in ".Jpg" is not added to the total.
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") ||
                            fileName.endsWith(".JPEG") || fileName.endsWith(".png") || fileName.endsWith(".PNG")
                            || fileName.endsWith(".gif") || fileName.endsWith(".GIF")) {
                        totalSize = totalSize + file1.length();
                    }
                }
            }
        }

        // File.lastModified() returns 0 for a path that does not exist, so such an item shows the
        // epoch start as its date.
        Date lastModified = new Date(new File(albumItems.get(position).path).lastModified());
        name.setText(albumItems.get(position).name + "");
        // The path field shows albumPath, while the size is computed from folderPath.
        path.setText(albumItems.get(position).albumPath);
        size.setText(FileUtils.formatFileSize(getActivity(), totalSize));
        // The item count comes from getAlbumItems(), not from the size scan above, so the two figures
        // can cover different sets of files.
        item.setText(albumItems.get(position).getAlbumItems().size() + " Files.");
        date.setText(lastModified + "");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a dialog prefilled with the item's current name. Confirming starts RenameAlbumTask
     * with the trimmed text.
     */
    private void showRenameDialog(final ArrayList<MediaItem> list,
                                  final Integer position) {
        final Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);

        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);

        final EditText newName = (EditText) dialog
                .findViewById(R.id.edit1);
        newName.setText(list.get(position).name);
        newName.setTypeface(typeface);


        Button positive = (Button) dialog.findViewById(R.id.btnDoneRename);
        positive.setTypeface(typeface);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank field keeps the dialog open.
                if (newName.getText().toString().trim().length() > 0) {
                    // The trimmed text becomes the new folder name next to the old album. For
                    // example, "  Holiday " turns /v/Trips into /v/Holiday.
                    RenameAlbumTask task = new RenameAlbumTask(list, position,
                            newName.getText().toString().trim());
                    task.execute();
                    dialog.dismiss();
                }
            }
        });

        Button negative = (Button) dialog.findViewById(R.id.btnCancelRename);
        negative.setTypeface(typeface);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses 3 columns in portrait and 6 otherwise, and makes each cell the screen width divided by
     * the column count. For example, a width of 1080 gives 360-pixel cells in portrait, and a
     * landscape width of 2340 gives 390-pixel cells. Any orientation value other than portrait
     * takes the 6-column path.
     */
    private void updateGridColumns(int config) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The grid's column count is updated even while there is no adapter yet to resize.
        if (photoAdapter != null) {
            photoAdapter.setImageSize(config == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 6);
        }
        gridView.setNumColumns(config == Configuration.ORIENTATION_PORTRAIT ? 3 : 6);
    }

    /**
     * Confirms the deletion of the selected photos. deleteSelectedPhotos runs on the UI thread
     * from inside the click handler.
     */
    private void showDeleteImageDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);
        TextView exithint = (TextView) dialog.findViewById(R.id.exithint1);
        exithint.setTypeface(typeface);
        Button btndeletePhoto = (Button) dialog.findViewById(R.id.btndeleteimage);
        btndeletePhoto.setTypeface(typeface);
        btndeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedPhotos();
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btncanceldelete);
        btnCancel.setTypeface(typeface);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the flag on every item, folders included, then resets all three selection fields
     * together so they stay consistent with each other.
     */
    private void deselectAll() {
        for (int i = 0; i < allPhotos.size(); i++) {
            allPhotos.get(i).isSelected = false;
        }
        selectedCount = 0;
        selectionMode = false;
        Log.e("HidePhotoFragment", "deselectAll: 215 " + selectionMode);
        allSelected = false;
        restoreToolbar();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Moves folders ahead of photos: Boolean.compare(o2, o1) orders true before false.
     * Collections.sort is stable, so the order already present within the folders and within the
     * photos is kept.
     */
    private void sortPhotos() {
        Collections.sort(allPhotos,
                new Comparator<MediaItem>() {
                    @Override
                    public int
                    compare(MediaItem o1, MediaItem o2) {
                        return Boolean.compare(o2.isFolder, o1.isFolder);
                    }
                });
    }

    /**
     * Returns a new list, in allPhotos order, of the items whose isSelected flag is set. It
     * rescans the whole list on every call.
     */
    private ArrayList<MediaItem> getSelectedPhotos() {
        ArrayList<MediaItem> selectedPhotos = new ArrayList<>();
        for (int i = 0; i < allPhotos.size(); i++) {
            if (allPhotos.get(i).isSelected) {
                selectedPhotos.add(allPhotos.get(i));
            }
        }
        return selectedPhotos;
    }

    /**
     * Returns the toolbar to its non-selection state: the bottom bar and the unlock button are
     * hidden, select-all and sort are visible, and add-album stays hidden. The buttons are static
     * views owned by MainActivity.
     */
    private void restoreToolbar() {
        bottomControls.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        MainActivity.btnSelectAll.setVisibility(View.VISIBLE);
        MainActivity.btnAddAlbum.setVisibility(View.GONE);
        MainActivity.btnSortAlbum.setVisibility(View.VISIBLE);
    }


    private void initScanCallback() {
        new NoOpUpdateListener();
    }

    /**
     * Posts its work to the UI thread, so it can be called from a background thread, as
     * UnlockPhotosTask does. The detach/attach is committed asynchronously, so the lines after it
     * run first on the current view. The re-attach then recreates the view through onCreateView,
     * which loads the list again.
     */
    private void reloadPhotos() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.detach(HidePhotoFragment.this);
                ft.attach(HidePhotoFragment.this);
                ft.commit();
                // The empty list is replaced at once by the result of loadImageAlbums.
                allPhotos = new ArrayList<>();
                allPhotos = loadImageAlbums(getActivity());
                sortPhotos();
                photoAdapter = new HidePhotoAdapter(getActivity(), getContext(), allPhotos);
                gridView.setAdapter(photoAdapter);
                updateGridColumns(getResources().getConfiguration().orientation);
                // Puts the select-all button back to the check icon that it shows when not
                // everything is selected.
                MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
            }
        });
    }

    /**
     * Selects only non-folder items. The count is recomputed from the flags instead of being added
     * to, so photos that were already selected are counted once. For example, 5 items of which 2
     * are folders give 3.
     */
    private void selectAll() {
        for (int i = 0; i < allPhotos.size(); i++) {
            if (!allPhotos.get(i).isFolder) {
                allPhotos.get(i).isSelected = true;
            }
        }
        selectedCount = getSelectedPhotos().size();
        selectionMode = true;
        allSelected = true;
        showSelectionToolbar();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * The sort button passes this listener to FileSortDialog, and sorted results come back through
     * PhotoListLoader.onListUpdated.
     */
    private void initAlbumListener() {
        albumListener = new PhotoListLoader();
    }

    /**
     * Confirming clears the selection fields, then starts UnlockPhotosTask on the photos selected
     * at the moment of the click.
     */
    private void showUnlockDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unlock_image_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);

        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);
        TextView exithint = (TextView) dialog.findViewById(R.id.exithint1);
        exithint.setTypeface(typeface);

        Button btnUnlock = (Button) dialog.findViewById(R.id.btndeleteimage);
        btnUnlock.setTypeface(typeface);
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSelected = false;
                selectionMode = false;
                selectedCount = 0;
                // getSelectedPhotos is evaluated before execute, so the task works on a snapshot
                // of the selection. The toolbar is not restored here; the task's reloadPhotos
                // rebuilds the view.
                new UnlockPhotosTask(getSelectedPhotos()).execute();
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btncanceldelete);
        btnCancel.setTypeface(typeface);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the grid. It binds the views, loads and sorts the items, creates the adapter with its
     * click routing, and wires the unlock, select-all and sort buttons. It runs again after each
     * detach/attach done by reloadPhotos or deleteSelectedPhotos.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hide_photo_fragment, container, false);
        prefs = new PreferenceHelper(getActivity());
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Cairo-SemiBold.ttf");

        bindViews(rootView);
        // A new view starts outside selection mode.
        restoreToolbar();
        allPhotos = new ArrayList<>();
        allPhotos = loadImageAlbums(getActivity());
        // With no items, the grid and unlock button are hidden and the empty hint is shown
        // instead.
        if (allPhotos.size() >= 1) {
            emptyHintLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            emptyHintLayout.setVisibility(View.VISIBLE);
        }

        // Passes allPhotos with the saved sort name and sort type to FileSortDialog.sortItems.
        // sortPhotos runs after it and, being stable, keeps any order left within folders and
        // within photos.
        FileSortDialog dialogue = new FileSortDialog(getActivity(), allPhotos, albumListener);
        dialogue.sortItems(PhotoPrefs.getPref(getActivity(), FileSortDialog.sortNameKey),
                PhotoPrefs.getPref(getActivity(), FileSortDialog.sortTypeKey));
        initAlbumListener();
        sortPhotos();
        photoAdapter = new HidePhotoAdapter(getActivity(), getContext(), allPhotos);
        gridView.setAdapter(photoAdapter);
        updateGridColumns(getResources().getConfiguration().orientation);
        // Outside selection mode a tap opens the photo in the editor; inside it, a tap toggles the
        // photo. A long press on a photo starts selection, and the more button opens the album
        // popup.
        photoAdapter.setListener(new ItemActionListener<ArrayList<MediaItem>, Integer, Boolean, View>() {
            @Override
            public void onMoreClick(ArrayList<MediaItem> list, Integer position,
                                    View anchor, Boolean isAlbum) {
                showAlbumPopupMenu(list, position, anchor);
            }

            @Override
            public void onItemClick(ArrayList<MediaItem> list, Integer position, Boolean
                    isAlbum, View view) {
                currentList = new ArrayList<>();
                currentList = list;


                if (!selectionMode) {
                    String photo = currentList.get(position).path;
                    int ln = currentList.get(position).path.lastIndexOf(".");
                    String s = photo.substring(ln);

                    // Only names ending in these exact-case image suffixes open ImageEditor. Any
                    // other name is just logged.
                    if (photo.endsWith(".jpg") || photo.endsWith(".JPG") || photo.endsWith(".jpeg") ||
                            photo.endsWith(".JPEG") || photo.endsWith(".png") || photo.endsWith(".PNG")
                            || photo.endsWith(".gif") || photo.endsWith(".GIF")) {
                        Intent intent = new Intent(getActivity(), ImageEditor.class);
                        intent.putExtra("imagePath", currentList.get(position).path);
                        intent.putExtra("totalimage", currentList.size());
                        intent.putExtra("currenrtPosition", position);
                        intent.putExtra("arrayType", "private");
                        intent.putExtra("activityname", "HidePhotoFragment");
                        startActivity(intent);
                    } else {
                        Log.e("HidePhotoFragment", "other format: " + photo);
                    }
                } else {
                    // In selection mode, folders cannot be selected; a tap on one only shows a
                    // toast.
                    if (isAlbum) {
                        Toast.makeText(context, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                    } else {
                        toggleSelection(currentList, position);
                    }
                }
            }

            @Override
            public void onItemLongClick(ArrayList<MediaItem> list, Integer position, Boolean isAlbum, View view) {
                currentList = new ArrayList<>();
                currentList = list;

                // showSelectionToolbar runs before the toggle. A long press on a photo that is
                // already the only selected one therefore brings the count to 0, and
                // toggleSelection then restores the normal toolbar.
                if (!isAlbum) {
                    currentAlbumPath = currentList.get(position).albumPath;
                    showSelectionToolbar();
                    toggleSelection(currentList, position);
                }
            }
        });


        // Opens the unlock confirmation only when at least one photo is selected.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedPhotos().size() > 0) {
                    showUnlockDialog();
                } else {
                    Toast.makeText(getActivity(), "Select photo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        MainActivity.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing preference reads as 0, the "not set" case. Statuses 0 and 1 block the
                // action, and any other value lets it proceed. The lock checks come before the
                // allSelected test, so a locked state never changes the selection.
                int lockStatus = prefs.getInt("isLockStatus", 0);
                if (lockStatus == 0) {
                    Toast.makeText(context, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                } else if (lockStatus == 1) {
                    Toast.makeText(context, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                } else if (allSelected) {
                    deselectAll();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
                } else if (allPhotos.size() >= 1) {
                    selectAll();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck_white_24dp));
                } else {
                    Toast.makeText(context, "No Photos Found!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens FileSortDialog on the current list. The sorted result is delivered to
        // albumListener.
        MainActivity.btnSortAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int lockStatus = prefs.getInt("isLockStatus", 0);
                if (lockStatus == 0) {
                    Toast.makeText(context, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                } else if (lockStatus == 1) {
                    Toast.makeText(context, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                } else {
                    if (allPhotos.size() >= 1) {
                        FileSortDialog dialogue = new FileSortDialog(getActivity(), allPhotos, albumListener);
                        dialogue.showDialog();
                    } else {
                        Toast.makeText(context, "No Photos Found!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        initScanCallback();
        applyTypeface((ViewGroup) rootView.findViewById(R.id.rootview));
        ((TextView) rootView.findViewById(R.id.txtHintText)).setTypeface(typeface);

        return rootView;
    }

    /**
     * The pick request with RESULT_OK keeps a persistable read grant on the returned URI, then
     * applies the same selection check as the unlock button. The other request codes lead to a
     * full reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == pickRequestCode) {
            // Masking the flags keeps only the read-grant bit of the flags returned with the
            // result.
            getActivity().getContentResolver().takePersistableUriPermission(
                    data.getData(), data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (getSelectedPhotos().size() > 0) {
                showUnlockDialog();
            } else {
                Toast.makeText(getActivity(), "Select photo", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == createRequestCode || requestCode == restoreRequestCode) {
            reloadPhotos();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Both overloads store the host. In androidx, onAttach(Context) calls onAttach(Activity) when
     * the host is an activity, so both fields are set on attach. activity is used by dialogs and
     * tasks, and context by toasts and progress dialogs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    class NoOpUpdateListener implements ScanCallback {
    }

    /**
     * Receives the list produced by the sort dialog and rebuilds the grid from it. A new adapter
     * starts with no listener, so the click routing is registered again here.
     */
    class PhotoListLoader implements ListUpdateListener {
        @Override
        public void onListUpdated(ArrayList<MediaItem> photos) {
            allPhotos = new ArrayList<>();
            // Copies the item references into a new list, so allPhotos is no longer the caller's
            // list object, although both lists share the same items.
            allPhotos.addAll(photos);
            sortPhotos();
            photoAdapter = new HidePhotoAdapter(getActivity(), getContext(), allPhotos);
            gridView.setAdapter(photoAdapter);
            updateGridColumns(getResources().getConfiguration().orientation);
            // This handler repeats the one registered in onCreateView. A change to click behaviour
            // has to be made in both places.
            photoAdapter.setListener(new ItemActionListener<ArrayList<MediaItem>, Integer, Boolean, View>() {
                @Override
                public void onMoreClick(ArrayList<MediaItem> list, Integer position,
                                        View anchor, Boolean isAlbum) {
                    showAlbumPopupMenu(list, position, anchor);
                }

                @Override
                public void onItemClick(ArrayList<MediaItem> list, Integer position, Boolean
                        isAlbum, View view) {
                    currentList = new ArrayList<>();
                    currentList = list;
                    if (!selectionMode) {
                        String photo = currentList.get(position).path;
                        int ln = currentList.get(position).path.lastIndexOf(".");
                        String s = photo.substring(ln);

                        if (photo.endsWith(".jpg") || photo.endsWith(".JPG") || photo.endsWith(".jpeg") ||
                                photo.endsWith(".JPEG") || photo.endsWith(".png") || photo.endsWith(".PNG")
                                || photo.endsWith(".gif") || photo.endsWith(".GIF")) {
                            Intent intent = new Intent(getActivity(), ImageEditor.class);
                            intent.putExtra("imagePath", currentList.get(position).path);
                            intent.putExtra("totalimage", currentList.size());
                            intent.putExtra("currenrtPosition", position);
                            intent.putExtra("arrayType", "private");
                            intent.putExtra("activityname", "HidePhotoFragment");
                            startActivity(intent);
                        } else {
                            Log.e("HidePhotoFragment", "onClickCallBack: ");
                        }
                    } else {
                        if (isAlbum) {
                            Toast.makeText(context, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                        } else {
                            toggleSelection(currentList, position);
                        }
                    }
                }

                @Override
                public void onItemLongClick(ArrayList<MediaItem> list, Integer position, Boolean isAlbum, View view) {
                    currentList = new ArrayList<>();
                    currentList = list;

                    if (!isAlbum) {
                        currentAlbumPath = currentList.get(position).albumPath;
                        showSelectionToolbar();
                        toggleSelection(currentList, position);
                    }
                }
            });
        }
    }

    /**
     * Shows the selection state: the unlock button and bottom bar are visible, select-all and sort
     * stay visible, and add-album stays hidden.
     */
    private void showSelectionToolbar() {
        unlockButton.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.VISIBLE);
        MainActivity.btnAddAlbum.setVisibility(View.GONE);
        MainActivity.btnSelectAll.setVisibility(View.VISIBLE);
        MainActivity.btnSortAlbum.setVisibility(View.VISIBLE);
    }

    /**
     * Moves each given photo out of the vault. A photo goes back to the recorded original path
     * with the same file name when that move succeeds, and otherwise to a backup folder. Images
     * are then registered with the media store. The spinner is shown in onPreExecute on the UI
     * thread before the work starts.
     */
    public class UnlockPhotosTask extends AsyncTask<Void, Void, Void> {
        private boolean isNewFile = true;
        ArrayList<MediaItem> photos = new ArrayList<>();
        /**
         * The ProgressDialog is built from getActivity() when the task is constructed, so the task
         * must be created while the fragment is attached.
         */
        private ProgressDialog progressDialog = new ProgressDialog(getActivity());

        public UnlockPhotosTask(ArrayList<MediaItem> photos) {
            this.photos = photos;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<String> photosOldPath = new ArrayList<>();
            // Each original path used for a restore is removed from this list and written back to
            // the preferences at once, so the stored list shrinks as photos are restored.
            photosOldPath = prefs.getStringList("oldPath");
            for (int i = 0; i < photos.size(); i++) {
                File prevFile = new File(photos.get(i).path);
                String fileName = prevFile.getName();
                isNewFile = true;
                // Move the photo back to its recorded original location when one is known
                for (int j = 0; j < photosOldPath.size(); j++) {
                    tempFile = new File(photosOldPath.get(j));
                    String photoName = tempFile.getName();
                    // A photo is matched to a recorded original path by file name only, compared
                    // exactly and case-sensitively. Two originals with the same name in different
                    // folders cannot be told apart here. A photo that cannot be moved there, such
                    // as one whose original folder is gone, goes to the backup folder below.
                    if (fileName.equals(photoName) && prevFile.renameTo(tempFile)) {
                        isNewFile = false;
                        tempValues = new ContentValues();
                        photosOldPath.remove(j);
                        prefs.putStringList("oldPath", photosOldPath);
                        prevFile.delete();
                        if (photoName.endsWith(".jpg") || photoName.endsWith(".JPG") || photoName.endsWith(".jpeg") ||
                                photoName.endsWith(".JPEG") || photoName.endsWith(".png") || photoName.endsWith(".PNG")
                                || photoName.endsWith(".gif") || photoName.endsWith(".GIF")) {
                            // Adds a media store row that points at the restored path with a
                            // generic image MIME type. DATE_TAKEN is in milliseconds.
                            tempValues.put(MediaStore.Images.Media.DATA, tempFile.getPath());
                            tempValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                            tempValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempValues);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri photoURI = FileProvider.getUriForFile(context,
                                        "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", tempFile);
                                getActivity().getContentResolver().notifyChange(photoURI, null);
                            } else {
                                getActivity().getContentResolver().notifyChange(Uri.parse("file://" + tempFile.getPath()), null);
                            }
                            Log.e("HidePhotoFragment", "UnLock Image Count: " + i);
                        }
                    }
                }
                // No recorded original matched, or the move there failed: restore into the backup folder
                if (isNewFile) {
                    Log.e("HidePhotoFragment", "Recover File: " + i + "  " + photos.get(i).path);
                    // The backup folder sits at the root of external storage and is created on
                    // first use.
                    File fileDirectory = new File(Environment.getExternalStorageDirectory() + "/Gallery Backup");

                    if (!fileDirectory.exists()) {
                        fileDirectory.mkdirs();
                    }
                    tempFile = new File(fileDirectory + "/" + fileName);
                    // This branch moves the file whatever its extension. Only names with the
                    // listed image extensions get a media store entry below. A photo that cannot
                    // be moved stays in the vault.
                    if (!prevFile.renameTo(tempFile)) {
                        continue;
                    }
                    prevFile.delete();
                    tempValues = new ContentValues();
                    if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") ||
                            fileName.endsWith(".JPEG") || fileName.endsWith(".png") || fileName.endsWith(".PNG")
                            || fileName.endsWith(".gif") || fileName.endsWith(".GIF")) {
                        tempValues.put(MediaStore.Images.Media.DATA, tempFile.getPath());
                        tempValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds. For
                        // example, 5,000,000 ms becomes 5,000 for DATE_ADDED.
                        tempValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                        tempValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempValues);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri photoURI = FileProvider.getUriForFile(context,
                                    "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", tempFile);
                            getActivity().getContentResolver().notifyChange(photoURI, null);
                        } else {
                            getActivity().getContentResolver().notifyChange(Uri.parse("file://" + tempFile.getPath()), null);
                        }
                    }
                }
            }
            // Runs after every photo has been handled. reloadPhotos posts its work to the UI
            // thread, so calling it from the background thread is allowed.
            reloadPhotos();
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);

            progressDialog.show();
        }
    }

    /**
     * Flips one item's flag and moves the count by one. For example, selecting two photos gives a
     * count of 2; tapping each of them again brings it to 1 and then 0, which ends selection mode
     * and restores the toolbar. The list is the one the adapter passed in, so the flag change
     * shows up in allPhotos through the shared items.
     */
    public void toggleSelection(ArrayList<MediaItem> list, int index) {
        selectionMode = true;
        list.get(index).isSelected = !list.get(index).isSelected;
        if (list.get(index).isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        photoAdapter.notifyDataSetChanged();
        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            restoreToolbar();
        }
    }

    /**
     * Deletes the files of the selected photos, removes the matching media store rows, resets the
     * selection fields and rebuilds the view. The selection is taken once at the start, so later
     * flag changes do not affect this run.
     */
    public void deleteSelectedPhotos() {
        ArrayList<MediaItem> selectedPhotos = new ArrayList<>(getSelectedPhotos());
        File file;
        for (int i = 0; i < selectedPhotos.size(); i++) {
            file = new File(selectedPhotos.get(i).path);
            try {
                // File.delete reports failure by returning false, not by throwing. The catch only
                // sees exceptions such as a SecurityException.
                file.delete();
                Log.e("HidePhotoFragment", "deleteSelected: " + file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < selectedPhotos.size(); i++) {
            // Removes rows whose DATA column equals the photo's path exactly.
            getActivity().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?",
                    new String[]{new File(selectedPhotos.get(i).path).getPath()});
        }

        selectedCount = 0;
        selectionMode = false;
        allSelected = false;
        // The detach destroys this fragment's view and the attach recreates it through
        // onCreateView. That reloads allPhotos and restores the toolbar.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();
    }

    /**
     * Delete and share need at least one selected photo, and wallpaper needs exactly one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_ic:
                if (getSelectedPhotos().size() >= 1) {
                    showDeleteImageDialog();
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setWallpaper_ic:
                if (getSelectedPhotos().size() == 1) {
                    setAsWallpaper(getSelectedPhotos().get(0).path);
                } else {
                    Toast.makeText(getActivity(), "Select Single Image.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_ic:
                if (getSelectedPhotos().size() >= 1) {
                    shareImages(getSelectedPhotos());
                } else {
                    Toast.makeText(getActivity(), "Select Image.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the renamed album by moving its images. The progress dialog is shown before the work
     * and dismissed after the reload.
     */
    public class RenameAlbumTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<MediaItem> photos = new ArrayList<>();
        private int position;
        private String newName;
        /**
         * Built from the context field when the task is constructed, so the fragment must be
         * attached at that point.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);

        public RenameAlbumTask(ArrayList<MediaItem> list, Integer position,
                               String newName) {
            this.photos = list;
            this.position = position;
            this.newName = newName;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The new folder is a sibling of the old one. For example, /v/Trips with newName
            // "Holiday" gives /v/Holiday, and /v/Trips/a.jpg moves to /v/Holiday/a.jpg.
            File oldAlbum = new File(photos.get(position).albumPath);
            File newAlbumFile = new File(oldAlbum.getParent() + "/" + newName);
            String[] files = oldAlbum.list();
            if (files != null) {
                for (String s : files) {
                    File oldFile = new File(oldAlbum + "/" + s);
                    File newFile = new File(newAlbumFile + "/" + s);
                    if (oldFile.exists()) {
                        String imageExtension = FileUtils.getExtension(oldFile);
                        // The new folder is created for any entry that exists, including one that
                        // is not an image. After the first call this has no further effect.
                        newAlbumFile.mkdirs();
                        // The test looks at the end of the string returned by
                        // FileUtils.getExtension. The suffix must match in exact lower or exact
                        // upper case.
                        if (imageExtension.endsWith("jpg") || imageExtension.endsWith("JPG") || imageExtension.endsWith("jpeg") || imageExtension.endsWith("JPEG") ||
                                imageExtension.endsWith("png") || imageExtension.endsWith("PNG") || imageExtension.endsWith("gif") || imageExtension.endsWith("GIF")) {
                            try {
                                // Images are moved. Vault files have no media store rows, so none
                                // is added. Files with other extensions stay in the old folder.
                                FileUtils.moveFile(oldFile, newFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The old folder is removed only when nothing is left in it. A folder that still holds
            // other files stays where it is.
            if (oldAlbum.list() != null && oldAlbum.list().length == 0) {
                oldAlbum.delete();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the moves, so the grid is reloaded before the spinner is
         * dismissed.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            reloadPhotos();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, where Activity.runOnUiThread executes
            // the runnable immediately.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Deletes every entry directly inside the album folder, removes the media store row for each
     * entry's path, and then deletes the folder if it ended up empty.
     */
    private class DeleteAlbumTask extends AsyncTask<String, String, String> {
        private ArrayList<MediaItem> photos = new ArrayList<>();
        private ProgressDialog progressDialog = new ProgressDialog(context);
        private int position;

        public DeleteAlbumTask(ArrayList<MediaItem> list, Integer position) {
            this.photos = list;
            this.position = position;
        }

        @Override
        protected String doInBackground(String... param) {
            File file = new File(photos.get(position).albumPath);
            try {
                String[] list = file.list();
                if (list != null) {
                    for (final String f : list) {
                        // p is the same path as file1. It is passed as the argument of the media
                        // store query.
                        String p = file.getPath() + "/" + f;
                        File file1 = new File(file.getPath() + "/" + f);
                        if (file1.exists()) {
                            Log.e("HidePhotoFragment", "Delete Album Inside Image : " + file1.getPath());
                            // File.delete fails on a subfolder that still has contents. The album
                            // folder then stays non-empty and is kept.
                            file1.delete();
                            activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + "=?", new String[]{p});
                        }
                    }
                    // The folder is listed again after the deletions, and it is removed only when
                    // the new listing is empty.
                    if (file.list().length <= 0) {
                        file.delete();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Runs on the UI thread. The grid is reloaded first, then the spinner is closed.
         */
        @Override
        protected void onPostExecute(String result) {
            reloadPhotos();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Recomputes the column count and cell size for the new orientation without reloading the
     * list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation);
    }
}
