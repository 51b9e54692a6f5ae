/*
 * Lists the images of one MediaStore bucket in a grid and runs actions on the ones the user
 * selects: hiding them in a vault folder, deleting them, renaming a single one, or moving or
 * copying them into another album. The selection lives in the isSelected flag of the items in the
 * static allImages list, and getSelectedImages rescans those flags each time it is called. The
 * counters selectedCount, selectionMode and allSelected drive the toolbar icon and decide what a
 * tap does. loadImages fills allImages and hands off to loadImagesIntoGrid, and each AsyncTask
 * calls loadImages again from onPostExecute on the main thread. Moving or copying passes through
 * showAlbumDialog, moveDialogShow, the paste button, moveSelected and finally MoveTask, with the
 * chosen destination held in fields between those steps.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.AlbumImageAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.ImageAlbumAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.SelectImageAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.AlbumActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ImageListCallback;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.permission.PermissionUtils;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.Album;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.StoragePaths;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.LoggingSortDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * One click listener serves both the toolbar buttons and the bottom action icons, and onClick
 * tells them apart by view id.
 */
public class InnerImageSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds every image currently shown for this bucket, and the isSelected flags on these items
     * are the selection. It is static, and onDestroy sets it to null.
     */
    public static ArrayList<MediaItem> allImages;
    /**
     * Holds the images of the destination album shown in the move dialog. moveDialogShow replaces
     * it, loadAlbumImages replaces it again after a paste, and the move grid's click listener
     * reads it when the user taps.
     */
    public static ArrayList<MediaItem> albumImages;
    /**
     * Set to the list the adapter hands to its click callbacks, or to a copy of albumImages inside
     * the move dialog. Position indexes and the ImageEditor extras refer to this list.
     * getSelectedImages, not this field, is what gathers the checked items.
     */
    public static ArrayList<MediaItem> selectedImages;
    private GridView imageGrid;
    /**
     * Created by initSortCallback as a SortCallback and passed to LoggingSortDialog, so that a
     * user-chosen sort can rebind the grid to the sorted list.
     */
    private ImageListCallback sortCallback;
    private SelectImageAdapter selectAdapter;
    private TextView errorText;
    private ProgressBar loader;
    private Typeface typeface;
    private Toolbar toolbar;
    private String bucketId;
    private PreferenceHelper prefs;
    private ImageView sortButton, backButton, selectAllButton, lockButton, deleteIcon, renameIcon, moveIcon, copyIcon;
    private TextView titleText;
    private String albumName;
    private LinearLayout actionLayout;
    /**
     * selectedCount is a running tally that only toggleSelection, selectAll and clearSelection
     * change. It decides when selection mode ends. The visibility of the action bar comes from a
     * real rescan of the flags, not from this tally.
     */
    private int selectedCount = 0, selectedPosition;
    /**
     * Decides whether the next tap on the select-all button selects every image or clears the
     * selection.
     */
    private boolean allSelected = false;
    /**
     * While true, a tap on a grid cell toggles that image's selection. While false, the tap opens
     * the image in ImageEditor.
     */
    private boolean selectionMode = false;
    /**
     * The loaders read columns as projection[0] to projection[3], meaning id, display name, file
     * path and date added. Reordering this array changes which value each loader reads.
     */
    private final String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // already fullscreen when the first layout happens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_image_select_activity);
        // adManager is a static on MainActivity. The ad is skipped while it is null.
        if (MainActivity.adManager != null) {
            MainActivity.adManager.showInterstitial();
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // The same font asset is applied to the texts and buttons of the delete and rename
        // dialogs.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Cairo-SemiBold.ttf");
        // The album name becomes the toolbar title, and bucketId is the filter that every query in
        // loadImages uses.
        albumName = intent.getStringExtra("album");
        bucketId = intent.getStringExtra("bucketid");
        prefs = new PreferenceHelper(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        selectAllButton = (ImageView) toolbar.findViewById(R.id.btnSelectAll);
        lockButton = (ImageView) toolbar.findViewById(R.id.btnLockImage);
        sortButton = toolbar.findViewById(R.id.btnSortImage);

        titleText = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        titleText.setText(albumName);
        titleText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        errorText = (TextView) findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);
        loader = (ProgressBar) findViewById(R.id.loader);
        imageGrid = (GridView) findViewById(R.id.grid_view_image_select);
        // loadImages runs synchronously on the main thread and binds the grid before the action
        // icons exist. actionLayout is first touched by selection changes, and those only come
        // from user taps after onCreate returns.
        loadImages();
        bindActionIcons();
        initSortCallback();
        // loadAd is inherited from BaseActivity and is given the banner view from this layout.
        // showAlbumDialog makes the same call for its own banner.
        loadAd((AdView) findViewById(R.id.adView));
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            // After a clear the icon shows the check drawable, and after a select-all it shows the
            // uncheck drawable, so the icon reflects what the next tap will do.
            case R.id.btnSelectAll:
                if (allSelected) {
                    clearSelection();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
                } else {
                    selectAll();
                    selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck_white_24dp));
                }
                break;
            case R.id.btnLockImage:
                // The lock action runs only with at least one image selected. lockSelected then
                // checks the selection again, together with the storage permission.
                if (getSelectedImages().size() >= 1) {
                    lockSelected();
                }
                break;
            case R.id.btnSortImage:
                // The sort dialog is given allImages, and the sorted result comes back through
                // sortCallback, which rebinds the grid.
                if (allImages.size() >= 1) {
                    LoggingSortDialog sortDialog = new LoggingSortDialog(this, allImages, sortCallback);
                    sortDialog.show();
                } else {
                    Toast.makeText(this, "No Image.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.delete_ic:
                if (getSelectedImages().size() >= 1) {
                    showDeleteDialog();
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_LONG).show();
                }
                break;
            // Rename needs exactly one selected image. With zero or with two selected, for
            // example, only the toast appears.
            case R.id.rename_ic:
                if (getSelectedImages().size() == 1) {
                    MediaItem itemToRename = getSelectedImages().get(0);
                    showRenameDialog(itemToRename.path);
                } else {
                    Toast.makeText(this, "Select Single Image.", Toast.LENGTH_LONG).show();
                }
                break;
            // Move and copy open the same album picker. The boolean goes through moveDialogShow
            // into the mode that MoveTask reads, true for move and false for copy.
            case R.id.move_ic:
                if (getSelectedImages().size() >= 1) {
                    showAlbumDialog(true);
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.copy_ic:
                if (getSelectedImages().size() >= 1) {
                    showAlbumDialog(false);
                } else {
                    Toast.makeText(this, "Select Image.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Because allImages is static, it is set to null here so the image list is released along
        // with this activity. The grid listener is also detached.
        super.onDestroy();
        allImages = null;
        if (selectAdapter != null) {
            selectAdapter.clear();
        }
        imageGrid.setOnItemClickListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustImageColumns(newConfig.orientation);
    }

    private void loadImages() {
        HashSet selectedIds = new HashSet();
        // Only rows whose BUCKET_ID equals bucketId are returned, ordered by date_added with the
        // oldest first. The saved sort is applied to this order later.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.BUCKET_ID + " =?", new String[]{this.bucketId}, "date_added");
        Log.d("InnerImageSelectActivit", "Cursor: " + cursor.getCount());
        ArrayList<MediaItem> loadedImages = new ArrayList<MediaItem>(cursor.getCount());
        if (cursor.moveToFirst()) {
            // The normal way out is the end-of-cursor branch below, which publishes the list and
            // returns. An interrupted thread falls through to the empty-result path instead.
            while (!Thread.interrupted()) {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String displayName = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                boolean selected;
                selected = selectedIds.contains(id);

                File file = null;
                try {
                    file = new File(path);
                } catch (Exception e) {
                    Log.d("Exception : ", e.toString());
                }
                // Rows whose file is no longer on disk are left out, so images removed outside
                // MediaStore do not appear in the grid.
                if (file.exists()) {
                    MediaItem item = new MediaItem();
                    item.id = id;
                    item.name = displayName;
                    item.path = path;
                    item.isSelected = selected;
                    loadedImages.add(item);
                }
                // When the last row has been read, the cursor is closed and the collected items
                // are published to allImages.
                if (!cursor.moveToNext()) {
                    cursor.close();
                    // An existing list is cleared and refilled rather than replaced, so the static
                    // field keeps pointing at the same list object across reloads.
                    if (allImages == null) {
                        allImages = new ArrayList<>();
                    }
                    allImages.clear();
                    allImages.addAll(loadedImages);
                    Log.d("InnerImageSelectActivit", "add image size: " + allImages.size());
                    try {
                        if (allImages != null) {
                            Log.d("InnerImageSelectActivit", "Image Not Null: ");
                            int count = allImages.size();
                            Log.d("InnerImageSelectActivit", "Image size: " + count);
                            for (int i = 0; i < count; i++) {
                                MediaItem imageData = allImages.get(i);
                                File imageFile = new File(imageData.path);
                                if (imageFile.exists()) {
                                    if (imageData.isSelected) {
                                        selectedIds.add(imageData.id);
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        Log.e("InnerImageSelectActivit", "run: " + e);
                    }
                    loadImagesIntoGrid();
                    return;
                }
            }
        }
        // Reached when the bucket has no rows. allImages is emptied and the grid is bound to the
        // empty list, so the loader is still hidden.
        cursor.close();
        if (allImages == null) {
            allImages = new ArrayList<>();
        }
        allImages.clear();
        loadImagesIntoGrid();
    }

    /**
     * Applies the sort name and order saved in PhotoPrefs to allImages through a
     * LoggingSortDialog, then binds a new SelectImageAdapter over allImages. The adapter and its
     * listener from any earlier load are replaced.
     */
    public void loadImagesIntoGrid() {
        Log.d("InnerImageSelectActivit", "getData: " + allImages.size());

        new LoggingSortDialog(this, allImages, sortCallback).applySort(PhotoPrefs.getPref(getApplicationContext(), LoggingSortDialog.sortNameKey),
                PhotoPrefs.getPref(getApplicationContext(), LoggingSortDialog.sortOrderKey));
        selectAdapter = new SelectImageAdapter(this, getApplicationContext(), allImages);

        imageGrid.setAdapter(selectAdapter);
        // The loader is hidden and the grid shown only after the adapter is set.
        // adjustImageColumns runs after the adapter is created because it sizes cells only when
        // selectAdapter is non-null.
        loader.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        adjustImageColumns(getResources().getConfiguration().orientation);
        // A long press always toggles the item and enters selection mode. A plain tap toggles only
        // while selectionMode is on, and otherwise opens the image.
        selectAdapter.setListener(new AlbumActionListener<ArrayList<MediaItem>, Integer, View>() {
            @Override
            public void onItemClick(ArrayList<MediaItem> item, Integer position) {
                selectedImages = item;
                Log.e("InnerImageSelectActivit", "Toatal image file in gridview:291 " + selectedImages.size());
                if (selectionMode) {
                    toggleSelection(selectedImages, position);
                } else {
                    selectedPosition = position;
                    // ImageEditor receives the path, the size of the list, the position, the mode
                    // "open" and this activity's name as the extras it reads back.
                    Intent intent = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
                    intent.putExtra("imagePath", selectedImages.get(position).path);
                    intent.putExtra("totalimage", selectedImages.size());
                    intent.putExtra("currenrtPosition", position);
                    intent.putExtra("arrayType", "open");
                    intent.putExtra("activityname", "InnerImageSelectActivity");
                    startActivity(intent);
                }
            }

            @Override
            public void onMoreClick(ArrayList<MediaItem> item, Integer position, View v) {
            }

            @Override
            public void onItemLongClick(ArrayList<MediaItem> item, Integer position) {
                selectedImages = item;
                toggleSelection(selectedImages, position);
            }
        });
    }


    /**
     * Rebinds the grid to the list the sort dialog returns and attaches the same click behaviour
     * as loadImagesIntoGrid. getSelectedImages, selectAll and clearSelection keep reading flags
     * through allImages, so the grid and the selection agree only while both lists hold the same
     * item objects.
     */
    class SortCallback implements ImageListCallback {
        @Override
        public void onImagesLoaded(ArrayList<MediaItem> images) {
            selectedImages = images;
            Log.e("InnerImageSelectActivit", "Toatal image file in gridview: 197 " + selectedImages.size());
            selectAdapter = new SelectImageAdapter(InnerImageSelectActivity.this, getApplicationContext(), selectedImages);
            imageGrid.setAdapter(selectAdapter);
            loader.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
            adjustImageColumns(getResources().getConfiguration().orientation);
            selectAdapter.setListener(new AlbumActionListener<ArrayList<MediaItem>, Integer, View>() {
                @Override
                public void onItemClick(ArrayList<MediaItem> item, Integer position) {
                    selectedImages = item;
                    if (selectionMode) {
                        toggleSelection(selectedImages, position);
                    } else {
                        selectedPosition = position;
                        Intent intent = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
                        intent.putExtra("imagePath", selectedImages.get(position).path);
                        intent.putExtra("totalimage", selectedImages.size());
                        intent.putExtra("currenrtPosition", position);
                        intent.putExtra("arrayType", "open");
                        intent.putExtra("activityname", "InnerImageSelectActivity");
                        startActivity(intent);
                    }
                }

                @Override
                public void onMoreClick(ArrayList<MediaItem> item, Integer position, View v) {
                }

                @Override
                public void onItemLongClick(ArrayList<MediaItem> item, Integer position) {
                    selectedImages = item;
                    toggleSelection(selectedImages, position);
                }
            });
        }
    }

    /**
     * Flags every item and turns on selection mode. With an empty allImages the rescan finds
     * nothing, so the action bar stays hidden even though allSelected becomes true.
     */
    private void selectAll() {
        int count = allImages.size();
        for (int i = 0; i < count; i++) {
            allImages.get(i).isSelected = true;
        }
        if (getSelectedImages().size() >= 1) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        // The tally starts from the full count, so with 5 images, select-all followed by
        // untoggling one leaves selectedCount at 4.
        selectedCount = allImages.size();
        allSelected = true;
        selectionMode = true;
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Unflags every item, resets all three selection fields and restores the check icon. Because
     * nothing is selected afterwards, the rescan always hides the action bar.
     */
    private void clearSelection() {
        int count = allImages.size();
        for (int i = 0; i < count; i++) {
            allImages.get(i).isSelected = false;
        }
        if (getSelectedImages().size() >= 1) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        selectedCount = 0;
        allSelected = false;
        selectionMode = false;
        selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the bottom action bar and its delete, rename, move and copy icons, and sends all of
     * their clicks to onClick.
     */
    private void bindActionIcons() {
        actionLayout = (LinearLayout) findViewById(R.id.linearLayout6);
        deleteIcon = (ImageView) findViewById(R.id.delete_ic);
        renameIcon = (ImageView) findViewById(R.id.rename_ic);
        moveIcon = (ImageView) findViewById(R.id.move_ic);
        copyIcon = (ImageView) findViewById(R.id.copy_ic);
        deleteIcon.setOnClickListener(this);
        renameIcon.setOnClickListener(this);
        moveIcon.setOnClickListener(this);
        copyIcon.setOnClickListener(this);
    }

    /**
     * In portrait the grid has 3 columns and each cell is a third of the display width, otherwise
     * 4 columns at a quarter width. For example, a width of 1080 px gives 360 px cells in
     * portrait. The full display width is used.
     */
    private void adjustImageColumns(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (selectAdapter != null) {
            int size = metrics.widthPixels;
            selectAdapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT ? size / 3 : size / 4);
        }
        imageGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4);
    }

    /**
     * The album picker uses 2 columns in portrait, so 1080 px gives 540 px cells. albumGrid has to
     * be assigned before this runs, and showAlbumDialog does that first.
     */
    private void adjustAlbumColumns(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (albumAdapter != null) {
            int size = metrics.widthPixels;
            albumAdapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT ? size / 2 : size / 4);
        }
        albumGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * Sizes the move dialog's grid the same way as the album picker. moveGrid must already be
     * assigned, which moveDialogShow and loadAlbumImages both ensure.
     */
    private void adjustMoveColumns(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (imageAdapter != null) {
            int size = metrics.widthPixels;
            imageAdapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT ? size / 2 : size / 4);
        }
        moveGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * A confirmation dialog for deleting. The Delete button takes the selection as it stands at
     * the moment of the tap, starts DeleteTask with it and closes the dialog.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView dialogtitle = (TextView) dialog.findViewById(R.id.txtTitle);
        dialogtitle.setTypeface(typeface);
        TextView hintText = (TextView) dialog.findViewById(R.id.exithint1);
        hintText.setTypeface(typeface);
        Button btnDelete = (Button) dialog.findViewById(R.id.btndeleteimage);
        btnDelete.setTypeface(typeface);
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DeleteTask(getSelectedImages()).execute();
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
     * Deletes the given files in the background, then removes their MediaStore rows by matching
     * the DATA path. Afterwards it clears the selection and reloads the grid on the main thread.
     */
    public class DeleteTask extends AsyncTask<Void, Void, Void> {
        /**
         * The progress dialog is built with the activity when the task is created and is made
         * non-cancelable, so the user cannot interact until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = new ProgressDialog(InnerImageSelectActivity.this);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();

        public DeleteTask(ArrayList<MediaItem> items) {
            this.items = items;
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

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < items.size(); i++) {
                try {
                    File fdelete = new File(items.get(i).path);
                    fdelete.delete();
                    Log.e("InnerImageSelectActivit", "Delete File Count: " + i);
                    // The rows of all items are removed together during the final iteration,
                    // matched by each item's path through the DATA column.
                    if ((items.size() - 1) == i) {
                        for (int j = 0; j < items.size(); j++) {
                            File rowFile = new File(items.get(j).path);
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{rowFile.getPath()});
                            Log.e("InnerImageSelectActivit", "Delete Media Store Count: " + j);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // clearSelection walks the old allImages before loadImages rebuilds it. It also resets
            // the counters, the icon and the action bar, which the reload alone does not touch.
            clearSelection();
            progressDialog.dismiss();
            loadImages();
        }
    }

    private void initSortCallback() {
        sortCallback = new SortCallback();
    }

    /**
     * Returns a new list of the flagged items in allImages order, so flags [false, true, true]
     * give 2 items. Callers often call it twice in a row, and each call rescans the whole list.
     */
    private ArrayList<MediaItem> getSelectedImages() {
        ArrayList<MediaItem> selectedImages = new ArrayList<>();
        int count = allImages.size();
        for (int i = 0; i < count; i++) {
            if (allImages.get(i).isSelected) selectedImages.add(allImages.get(i));
        }
        return selectedImages;

    }

    /**
     * Starts LockTask only when something is selected and PermissionUtils reports read/write
     * access. Otherwise it shows a toast naming the missing condition.
     */
    public void lockSelected() {

        String msg = "null";
        if (getSelectedImages().size() <= 0) {
            msg = "Select Image.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else if (PermissionUtils.hasReadWritePermission()) {
            new LockTask(getSelectedImages()).execute();
        } else {
            msg = "not Read Write";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Flips one item's flag in the given list and moves the tally up or down by 1. When the tally
     * falls to 0 or below, selection mode ends. For example, toggling two images on and then both
     * off leaves 0, so the next tap opens the editor.
     */
    public void toggleSelection(ArrayList<MediaItem> images, int position) {
        selectionMode = true;
        images.get(position).isSelected = !images.get(position).isSelected;
        selectedCount += (images.get(position).isSelected ? 1 : -1);
        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            selectAllButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
        }
        // The action bar is driven by a real rescan of allImages rather than by the tally, so it
        // shows exactly when at least one flag is set.
        if (getSelectedImages().size() >= 1) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Copies each image into StoragePaths.imageDir, appends the original path to the "oldPath"
     * string list in prefs, and afterwards removes the originals. When done, it resets the
     * selection and reloads the grid.
     */
    public class LockTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(InnerImageSelectActivity.this);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        /**
         * Set when any copy throws, and read in onPostExecute to decide whether to show the
         * partial-failure toast.
         */
        boolean failed = false;

        public LockTask(ArrayList<MediaItem> items) {
            this.items = items;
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

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<MediaItem> vaultedItems = new ArrayList<MediaItem>();
            File newImageFile = null;
            // The stored list is read once, appended to after each successful copy, and written
            // back once during the last iteration.
            ArrayList<String> oldPaths = prefs.getStringList("oldPath");
            // The vault directory is created if needed before the first copy into it.
            new File(StoragePaths.imageDir).mkdirs();

            // Copy every image into the vault; originals are removed once the last copy is done
            for (int i = 0; i < items.size(); i++) {
                File oldImageFile = new File(items.get(i).path);
                // The name is appended to StoragePaths.imageDir with no separator in between. For
                // the copy to land inside the directory created above, that path has to end with a
                // separator.
                newImageFile = new File(StoragePaths.imageDir + oldImageFile.getName());
                Log.e("new path", "" + newImageFile.getAbsolutePath());
                String parent = newImageFile.getParent();
                try {
                    // A name already in the vault is not copied over: that image stays where it is.
                    if (newImageFile.exists()) throw new IOException("In the vault already: " + newImageFile);
                    // Commons IO copyFile creates the destination file and throws IOException when
                    // the copy fails. The catch below then marks the task as failed.
                    org.apache.commons.io.FileUtils.copyFile(oldImageFile, newImageFile);
                    long id = items.get(i).id;
                    String name = items.get(i).name;
                    String path = items.get(i).path;
                    oldPaths.add(path);
                    MediaItem item = new MediaItem(id, name, path, newImageFile.getPath(), parent, false);
                    vaultedItems.add(item);
                    Log.e("InnerImageSelectActivit", "Lock Image Count: " + i);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
                // In the last iteration, whether or not its copy threw, the originals of the
                // items copied into the vault are deleted, their MediaStore rows dropped and
                // oldPath saved. Items whose copy threw keep their originals.
                if ((items.size() - 1) == i) {
                    for (int j = 0; j < vaultedItems.size(); j++) {
                        File fdelete = new File(vaultedItems.get(j).path);
                        fdelete.delete();
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{fdelete.getPath()});
                        Log.e("InnerImageSelectActivit", "Remove TO MediaStore Count: " + j);
                    }
                    prefs.putStringList("oldPath", oldPaths);
                    Log.e("InnerImageSelectActivit", "OldPath Size: " + oldPaths.size());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (failed) {
                Toast.makeText(InnerImageSelectActivity.this, "Some photos could not be hidden.", Toast.LENGTH_LONG).show();
            }
            selectionMode = false;
            allSelected = false;
            selectedCount = 0;
            progressDialog.dismiss();
            actionLayout.setVisibility(View.GONE);
            loadImages();
        }
    }

    /**
     * Moves the selection when moveMode is true and copies it when false, into the target folder.
     * bucket is the destination's bucket id, used to refresh the move dialog afterwards.
     */
    public class MoveTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(InnerImageSelectActivity.this);
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        File target;
        boolean moveMode;
        String bucket;
        boolean failed = false;

        public MoveTask(ArrayList<MediaItem> items, File target, boolean moveMode, String bucket) {
            this.items = items;
            this.target = target;
            this.moveMode = moveMode;
            this.bucket = bucket;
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

        @Override
        protected Void doInBackground(Void... params) {
            // In move mode each image is copied, the source file is deleted, and a MediaStore row
            // is inserted for the new path. DATE_ADDED is given in seconds, hence the division by
            // 1000, while DATE_TAKEN is given in milliseconds.
            if (moveMode) {
                for (int i = 0; i < items.size(); i++) {
                    File oldFile = new File(items.get(i).path);
                    // A moved image keeps its file name, so the check on the next line stops it
                    // from replacing an image of the same name in the target folder.
                    File targetFile = new File(target + "/" + oldFile.getName());
                    try {
                        // A name already in the target album is not copied over: that image stays.
                        if (targetFile.exists()) throw new IOException("In the album already: " + targetFile);
                        org.apache.commons.io.FileUtils.copyFile(oldFile, targetFile);
                        oldFile.delete();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, targetFile.getPath());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Log.e("InnerImageSelectActivit", "Move Image Count: " + i);
                    } catch (java.io.IOException e) {
                        Log.e("InnerImageSelectActivit", "Move Image IOException: " + e);
                        e.printStackTrace();
                        failed = true;
                    }
                    // In move mode, the MediaStore rows of the sources that moved away are removed
                    // together on the last iteration, whether or not its copy threw. A new row for
                    // each target file is inserted on every iteration.
                    if ((items.size() - 1) == i) {
                        for (int j = 0; j < items.size(); j++) {
                            // Only sources whose file is gone lose their row. An image whose copy
                            // threw still has its file, so its row is kept.
                            if (!new File(items.get(j).path).exists()) {
                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{items.get(j).path});
                                Log.e("InnerImageSelectActivit", "Remove TO MediaStore Count: " + j);
                            }
                        }
                    }
                }
            } else {
                // In copy mode each new name gets the current millisecond count as a prefix, so
                // copying a.jpg twice into the same folder yields two different names. For that
                // reason no existence check is made here.
                for (int i = 0; i < items.size(); i++) {
                    File oldFile = new File(items.get(i).path);
                    File targetFile = new File(target + "/" + System.currentTimeMillis() + oldFile.getName());
                    // The target folder is created, if needed, before each copy into it.
                    target.mkdirs();
                    try {
                        org.apache.commons.io.FileUtils.copyFile(oldFile, targetFile);
                        ContentValues v = new ContentValues();
                        v.put(MediaStore.Images.Media.TITLE, targetFile.getName());
                        v.put(MediaStore.Images.Media.DESCRIPTION, "Gallery");
                        v.put(MediaStore.Images.Media.DATA, targetFile.getPath());
                        v.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                        v.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                        // The bucket is the target folder: its lower-cased path's hashCode and its name.
                        v.put(MediaStore.Images.Media.BUCKET_ID, targetFile.getParent().toLowerCase(Locale.US).hashCode());
                        // The bucket display name is the target folder's own name, matching the
                        // BUCKET_ID set on the line above.
                        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, targetFile.getParentFile().getName());
                        v.put(MediaStore.Images.ImageColumns.DATA, targetFile.getPath());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
                        Log.e("InnerImageSelectActivit", "Copy Image Count: " + i);
                    } catch (java.io.IOException e) {
                        Log.e("InnerImageSelectActivit", "Copy Image IOException: " + e);
                        e.printStackTrace();
                        failed = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (failed) {
                Toast.makeText(InnerImageSelectActivity.this, moveMode ? "Some photos could not be moved." : "Some photos could not be copied.", Toast.LENGTH_LONG).show();
            }
            // Reloads the destination album into moveGrid so the pasted images show in the open
            // dialog, and this album's grid, which a move leaves without its sources.
            loadAlbumImages(bucket);
            loadImages();
            // The progress dialog is dismissed only after both grids have been rebuilt on the main
            // thread. The selection is left as it is, and the move dialog's back button clears it.
            progressDialog.dismiss();
        }
    }

    /**
     * Set once the move dialog is fully built, so the dialog's back button can dismiss it together
     * with the album picker.
     */
    Dialog albumDialog;

    /**
     * Builds the album picker from every image row, keeping the first row seen for each bucket as
     * that album's cover and taking its folder from the cover's parent directory. Each new bucket
     * triggers one more query for its paths, so 5 buckets cost 6 queries.
     */
    public void showAlbumDialog(final boolean mode) {
        Log.d("InnerImageSelectActivit", "getAlbumDialog: Called");
        pickerDialog = new Dialog(this, R.style.MyDialog);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDialog.setCancelable(false);
        pickerDialog.setContentView(R.layout.album_dialog);
        if (MainActivity.adManager != null) {
            MainActivity.adManager.showInterstitial();
        }
        ImageView backButton = (ImageView) pickerDialog.findViewById(R.id.btnBack);
        TextView titleText = (TextView) pickerDialog.findViewById(R.id.toolbarTitle);
        titleText.setText("Select Image Album");
        titleText.setVisibility(View.VISIBLE);
        loadAd((AdView) pickerDialog.findViewById(R.id.adView));
        albumGrid = (GridView) pickerDialog.findViewById(R.id.albumGridView);
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "bucket_id", "bucket_display_name", "_data"},
                null,
                null,
                null);
        final ArrayList<Album> albums = new ArrayList<>();
        ArrayList<String> addedAlbums = new ArrayList<>();
        Log.e("array size", addedAlbums.size() + "===" + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = new Album();
                album.bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                // Buckets are deduplicated by their id string through a list lookup, so later rows
                // of an album already added are skipped.
                if (!addedAlbums.contains(album.bucketId)) {
                    album.name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                    album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    album.folderPath = getParentDir(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                    album.paths = getAlbumImagePaths(album.bucketId + "");
                    albums.add(album);
                    addedAlbums.add(album.bucketId);
                }
            }
            cursor.close();
        }
        albumAdapter = new ImageAlbumAdapter(this, albums);
        albumGrid.setAdapter(albumAdapter);
        adjustAlbumColumns(getResources().getConfiguration().orientation);
        // Choosing an album opens its move dialog with the album's folder, bucket id and name. The
        // picker stays open underneath.
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(albums.get(position).folderPath);
                String bucket = albums.get(position).bucketId;
                String folder_name = albums.get((position)).name;
                Log.e("InnerImageSelectActivit", "onItemClick: " + file);
                moveDialogShow(file, mode, bucket, folder_name);
            }
        });
        // Back closes only the picker. The selection is kept, so the user can pick again.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });
        pickerDialog.show();
    }

    /**
     * These fields are shared by the picker, the move dialog and the column helpers. moveGrid is
     * assigned in moveDialogShow before loadAlbumImages or adjustMoveColumns use it.
     */
    private Dialog pickerDialog;
    private GridView albumGrid, moveGrid;
    private AlbumImageAdapter imageAdapter;
    private ImageAlbumAdapter albumAdapter;

    /**
     * Returns the absolute parent folder of a path, so "/sdcard/DCIM/Camera/a.jpg" gives
     * "/sdcard/DCIM/Camera". A relative path is resolved against the working directory first.
     */
    public String getParentDir(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }

    /**
     * bucketId is compared with BUCKET_ID. A bucket with no rows
     * yields an empty list.
     */
    public ArrayList<String> getAlbumImagePaths(String bucketId) {

        ArrayList<String> paths = new ArrayList<>();

        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId}, null);

        // The display-name column is read only for the log line. Just the DATA paths are returned.
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            do {
                String data = cursor.getString(dataColumn);
                String bucket = cursor.getString(bucketColumn);
                Log.e("data", data + "==" + bucket);
                paths.add(data);

            }
            while (cursor.moveToNext());

        }
        cursor.close();

        return paths;
    }

    /**
     * Reloads the destination album into moveGrid, walking the rows from the newest to the oldest.
     * The items carry only their path, since the move grid and the editor read nothing else from
     * them.
     */
    public void loadAlbumImages(String bucketId) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.BUCKET_ID + " =?", new String[]{bucketId}, "date_added");
        ArrayList<MediaItem> list = new ArrayList<MediaItem>(cursor.getCount());
        // Walk from the newest image back to the oldest
        if (cursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String originalLocation = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                String date_added = cursor.getString(cursor.getColumnIndex(projection[3]));
                Date d = new Date(new File(path).lastModified());
                try {
                    File file = new File(path);
                    try {
                        if (file.exists()) {
                            MediaItem item = new MediaItem();
                            item.path = path;
                            list.add(item);
                        }
                    } catch (Exception e) {
                        Log.e("Exception : ", e.toString());
                        if (!cursor.moveToPrevious())
                            break;
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                    if (!cursor.moveToPrevious())
                        break;
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // A new list is assigned rather than the old one being refilled. The move grid's click
        // listener reads albumImages at tap time, so it indexes this reloaded list.
        albumImages = new ArrayList<>();
        albumImages.addAll(list);
        imageAdapter = new AlbumImageAdapter(this, albumImages);
        moveGrid.setAdapter(imageAdapter);
        adjustMoveColumns(getResources().getConfiguration().orientation);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * These fields hold the destination of the open move dialog: its folder, whether this is a
     * move or a copy, and its bucket id. The paste button reads them when tapped.
     */
    File targetFile;
    boolean moveMode;

    Button pasteButton;

    /**
     * Gives MoveTask a snapshot of the current selection. With nothing selected, only a toast
     * appears.
     */
    public void moveSelected(File target, boolean moveMode, String bucket) {
        if (getSelectedImages().size() > 0) {
            new MoveTask(getSelectedImages(), target, moveMode, bucket).execute();
        } else {
            Toast.makeText(this, "Select Image.", Toast.LENGTH_LONG).show();
        }
    }

    String targetBucket;

    /**
     * Lists the destination album oldest first, binds it to moveGrid, stores the destination
     * fields and shows the dialog. If the bucket query returns no rows, the method only closes the
     * cursor and no dialog appears.
     */
    private void moveDialogShow(final File file, final boolean mode, final String bucket_id, String folder_name) {
        Log.d("InnerImageSelectActivit", "moveFileInsideDialog: Called");
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_album_image);
        ImageView backButton = (ImageView) dialog.findViewById(R.id.btnBack);
        TextView titleText = (TextView) dialog.findViewById(R.id.toolbarTitle);
        titleText.setText(folder_name);
        titleText.setVisibility(View.VISIBLE);
        moveGrid = (GridView) dialog.findViewById(R.id.albumGridView);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.BUCKET_ID + " =?", new String[]{bucket_id}, "date_added");
        ArrayList<MediaItem> list = new ArrayList<MediaItem>(cursor.getCount());
        if (cursor.moveToFirst()) {
            while (!Thread.interrupted()) {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String originalLocation = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                String date_added = cursor.getString(cursor.getColumnIndex(projection[3]));
                Date d = new Date(new File(path).lastModified());
                try {
                    if (new File(path).exists()) {
                        MediaItem item = new MediaItem();
                        item.path = path;
                        list.add(item);
                    }
                } catch (Exception e) {
                }
                // Once the last row is read, the cursor is closed and the whole dialog is wired up
                // and shown, all inside this branch.
                if (!cursor.moveToNext()) {
                    cursor.close();
                    albumImages = list;
                    imageAdapter = new AlbumImageAdapter(InnerImageSelectActivity.this, list);
                    moveGrid.setAdapter(imageAdapter);
                    adjustMoveColumns(getResources().getConfiguration().orientation);
                    imageAdapter.notifyDataSetChanged();

                    moveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // Tapping a destination image opens it in ImageEditor, with
                            // selectedImages replaced by a copy of albumImages so the position
                            // indexes that album.
                            selectedImages = new ArrayList<>();
                            selectedImages.addAll(albumImages);
                            selectedPosition = position;
                            Intent intent = new Intent(InnerImageSelectActivity.this, ImageEditor.class);
                            intent.putExtra("imagePath", selectedImages.get(position).path);
                            intent.putExtra("totalimage", selectedImages.size());
                            intent.putExtra("currenrtPosition", position);
                            intent.putExtra("arrayType", "open");
                            intent.putExtra("activityname", "InnerImageSelectActivity");
                            startActivity(intent);
                        }
                    });
                    albumDialog = dialog;
                    backButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Leaving the move dialog clears the selection and closes both the
                            // dialog and the album picker.
                            clearSelection();
                            pickerDialog.dismiss();
                            albumDialog.dismiss();
                        }
                    });

                    pasteButton = (Button) dialog.findViewById(R.id.btnPaste);
                    targetFile = file;
                    moveMode = mode;
                    targetBucket = bucket_id;
                    // Paste starts the move or copy and hides the button, so each opened move
                    // dialog can paste only once.
                    pasteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            moveSelected(targetFile, moveMode, targetBucket);
                            pasteButton.setVisibility(View.GONE);
                        }
                    });
                    dialog.show();
                    return;
                }
            }
        }
        cursor.close();
    }

    /**
     * Shows a dialog prefilled with the file's current name. OK copies the file to the new name in
     * the same folder, deletes the original, replaces its MediaStore row and reloads the grid.
     */
    public void showRenameDialog(final String path) {

        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);

        final File f = new File(path);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        dialogTitle.setTypeface(typeface);
        final EditText edit = (EditText) dialog.findViewById(R.id.edit1);
        edit.setText(f.getName());
        edit.setTypeface(typeface);
        Button btnOK = (Button) dialog.findViewById(R.id.btnDoneRename);
        btnOK.setTypeface(typeface);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field does nothing and the dialog stays open. Input of only spaces
                // trims to "", so newFile is the parent folder itself, which exists, and the
                // dialog just closes.
                if (edit.getText().toString().length() > 0) {
                    File f = new File(path);
                    String parentPath = f.getParent();
                    String extension = f.getAbsolutePath();
                    extension = extension.substring(extension.lastIndexOf(".") + 1);
                    // The typed name is used as the whole new file name, so any extension has to
                    // be typed by the user as well.
                    final File newFile = new File(parentPath + "/" + edit.getText().toString().trim());
                    // A name already in the folder, the unchanged one included, is not copied over.
                    if (extension != null && !newFile.exists()) {
                        try {
                            File file = com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils.copy(f, newFile);
                            // The original file and its row are removed only when the copy
                            // returned by FileUtils.copy exists, so a failed copy leaves the image
                            // as it was.
                            if (file.exists()) {
                                f.delete();
                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.MediaColumns.DATA + "=?", new String[]{f.getPath()});
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, newFile.getPath());
                                values.put(MediaStore.MediaColumns.MIME_TYPE, "image");
                                // DATE_ADDED is given in seconds and DATE_TAKEN in milliseconds,
                                // the same as in MoveTask.
                                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                // The selection is cleared before the reload, which resets the
                                // counters and hides the action bar. The reloaded grid then picks
                                // up the renamed file.
                                clearSelection();
                                loadImages();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelRename);
        btnCancel.setTypeface(typeface);
        // Cancel only closes the dialog and leaves the file and the selection as they were.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
