/*
 * Shows the videos of one MediaStore video bucket, named by the "bucketid" and "album" intent
 * extras, in a grid, and acts on the ones the user selects. Rows are loaded newest first and then
 * put in the sort order saved in PhotoPrefs. A long press, or a tap once selection has started,
 * flips an item's isSelected flag; the static videoItems list holds those flags, and
 * getSelectedVideos rebuilds the selection from it whenever an action runs. From the action bar
 * the selection can be hidden into the vault folder by MoveTask, copied or moved into another
 * bucket through an album picker dialog, a paste dialog and CopyTask, deleted by DeleteTask, or
 * renamed when exactly one is chosen. Each task and a rename end by calling loadVideos, which
 * re-queries MediaStore, keeps the flags of selected videos still on disk and rebuilds the grid
 * through showVideoList.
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
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.AlbumVideoAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.SelectImageAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.VideoAlbumAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.AlbumActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ImageListCallback;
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
import java.util.Set;

/**
 * One activity is the click listener for the toolbar buttons and the five action icons, and
 * onClick dispatches on the view id. Selection state is spread over the items' isSelected flags in
 * videoItems and the selectedCount, selectMode and allSelected fields. selectAll, clearSelection,
 * toggleSelection and MoveTask's onPostExecute keep those fields in step.
 */
public class InnerVideoSelectActivity extends StoragePermissionActivity implements View.OnClickListener {
    /**
     * Toolbar title, read from the "album" extra.
     */
    private String albumName;
    /**
     * Bucket whose videos loadVideos queries. It is read from the "bucketid" extra and compared
     * against MediaStore's bucket_id column.
     */
    private String bucketId;
    /**
     * Adapter of the paste dialog's grid. It is replaced each time showPasteDialog or
     * loadAlbumVideos fills that grid.
     */
    private AlbumVideoAdapter videoAdapter;
    /**
     * Adapter of the album picker's grid, rebuilt by every showAlbumDialog call.
     */
    private VideoAlbumAdapter albumAdapter;
    private Typeface typeface;
    private TextView errorText;
    /**
     * Spinner that is hidden once a list has been put into the main grid.
     */
    private ProgressBar loader;
    private GridView gridView;
    /**
     * albumGrid lives in the album picker dialog and innerGrid in the paste dialog. Both are
     * looked up again each time their dialog is built, so updateAlbumColumns and
     * updateInnerColumns only work after that.
     */
    private GridView albumGrid, innerGrid;
    private ImageView backIcon, selectAllIcon, lockIcon, sortIcon;
    private TextView titleText;
    /**
     * Kept so the paste dialog's back button can also close the album picker under it.
     */
    private Dialog albumDialog;
    /**
     * The paste dialog, which its back button dismisses along with albumDialog.
     */
    Dialog currentDialog;
    /**
     * Items of the main grid, with their selection flags. The list is static, so it outlives a
     * single instance until onDestroy nulls it. When a list object already exists, loadVideos
     * refills it in place.
     */
    public static ArrayList<MediaItem> videoItems;
    private SelectImageAdapter selectAdapter;
    /**
     * Running count of selected items. toggleSelection adds or subtracts one, selectAll sets it to
     * the list size, and clearSelection and MoveTask reset it to zero.
     */
    private int selectedCount = 0;
    /**
     * Decides whether the select-all button selects everything or clears the selection.
     */
    private boolean allSelected = false;
    /**
     * While this is true, a tap on a grid item toggles it instead of opening VideoEditor. The
     * first toggle sets it; it is cleared when the count drops to zero or the selection is
     * cleared.
     */
    private boolean selectMode = false;
    private Toolbar toolbar;
    /**
     * Last exception caught while building the paste dialog's list.
     */
    Exception lastException;
    /**
     * Holds the "oldPath" string list, to which MoveTask appends the original path of each hidden
     * video.
     */
    private PreferenceHelper preferenceHelper;
    /**
     * Paste dialog button that starts the copy or move. It is hidden after its first tap.
     */
    Button pasteButton;

    /**
     * Action bar shown while at least one video is selected. Its edit, delete, rename, move and
     * copy icons all report to onClick.
     */
    private LinearLayout actionLayout;
    private ImageView editIcon, deleteIcon, renameIcon, moveIcon, copyIcon;
    /**
     * List handed over by the latest grid callback, or a copy of bucketVideos when a paste dialog
     * item is tapped. toggleSelection flips flags on its items, and the VideoEditor intent is
     * built from it.
     */
    public static ArrayList<MediaItem> selectedVideos;
    /**
     * Set by showPasteDialog and loadAlbumVideos. The paste dialog's item click reads it.
     */
    public static ArrayList<MediaItem> bucketVideos = null;
    /**
     * Callback given to LoggingSortDialog. ImageSelectCallback rebuilds the grid from the list it
     * receives.
     */
    private ImageListCallback sortListener;
    /**
     * Columns for loadVideos, read by position: 0 is the row id, 1 the display name and 2 the file
     * path.
     */
    private final String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};

    /**
     * Binds the action bar and its icons from the activity layout. Every icon reports to onClick,
     * which picks the action by view id.
     */
    private void initActionIcons() {
        actionLayout = (LinearLayout) findViewById(R.id.linearLayout6);
        editIcon = (ImageView) findViewById(R.id.edit_ic);
        deleteIcon = (ImageView) findViewById(R.id.delete_ic);
        renameIcon = (ImageView) findViewById(R.id.rename_ic);
        moveIcon = (ImageView) findViewById(R.id.move_ic);
        copyIcon = (ImageView) findViewById(R.id.copy_ic);
        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        renameIcon.setOnClickListener(this);
        moveIcon.setOnClickListener(this);
        copyIcon.setOnClickListener(this);
    }


    /**
     * Builds a new list on each call by scanning videoItems in order and keeping the items whose
     * isSelected flag is set. An empty result means nothing is selected. startTransfer and
     * lockSelected call it twice, so they work with two separate lists holding the same items.
     */
    private ArrayList<MediaItem> getSelectedVideos() {
        ArrayList<MediaItem> selectedVideos = new ArrayList<>();
        for (int i = 0, l = videoItems.size(); i < l; i++) {
            if (videoItems.get(i).isSelected)
                selectedVideos.add(videoItems.get(i));
        }
        return selectedVideos;
    }

    /**
     * Only creates the sort callback used with LoggingSortDialog.
     */
    private void initSelectAdapter() {
        sortListener = new ImageSelectCallback();
    }

    /**
     * Rebuilds videoItems from MediaStore for bucketId and redraws the grid. Rows come sorted by
     * date_added ascending and are read from last to first, so the list starts with the newest
     * video; rows whose file no longer exists are skipped. Selection survives a reload: the ids of
     * items that were selected and still exist on disk are collected first, and a row whose id is
     * among them starts selected again.
     */
    private void loadVideos() {
        // Ids of the items selected in the previous list, checked against each new row.
        Set<Long> idSet = new HashSet<>();
        // Any exception here, such as a null path reaching new File, ends the collection early.
        // The items after that point are simply not reselected.
        try {
            if (videoItems != null) {
                for (int i = 0, l = videoItems.size(); i < l; i++) {
                    MediaItem videoItem = videoItems.get(i);
                    if (new File(videoItem.path).exists() && videoItem.isSelected) {
                        idSet.add(videoItem.id);
                    }
                }
            }
        } catch (Exception ex) {
        }
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.projection, "bucket_id =?", new String[]{this.bucketId}, "date_added");
        ArrayList<MediaItem> localVideoItems = new ArrayList<MediaItem>(cursor.getCount());
        // Example: rows added at times 100, 200 and 300 arrive in that order and are added as 300,
        // 200, 100.
        if (cursor.moveToLast()) {
            do {
                // An interrupted thread stops the reload with the cursor closed and videoItems
                // left as it was.
                if (Thread.interrupted()) {
                    cursor.close();
                    return;
                }
                long id = cursor.getLong(cursor.getColumnIndex(this.projection[0]));
                String title = cursor.getString(cursor.getColumnIndex(this.projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(this.projection[2]));
                // A video that was selected before the reload keeps its selection when it comes
                // back with the same MediaStore id.
                boolean selected = idSet.contains(id);
                File newPath = null;
                try {
                    newPath = new File(path);
                } catch (Exception ex) {
                    Log.d("Exception : ", ex.toString());
                }
                if (newPath.exists()) {
                    // The literal text "null" fills the two fields that MoveTask fills with the
                    // vault file and its folder.
                    localVideoItems.add(new MediaItem(id, title, path, "null", "null", selected));
                }
            } while (cursor.moveToPrevious());
        }
        // The first call creates the list. Later calls fill the existing list in place, so
        // anything holding that list object sees the new contents.
        if (videoItems == null) {
            videoItems = new ArrayList<>();
        }
        videoItems.clear();
        videoItems.addAll(localVideoItems);
        // showVideoList applies the saved sort and rebuilds the adapter over videoItems.
        showVideoList();
        cursor.close();
    }

    /**
     * Marks every item selected and sets the count to the list size, so later single toggles count
     * down from there. The action bar shows only if the list is not empty.
     */
    private void selectAll() {
        for (int i = 0, l = videoItems.size(); i < l; i++) {
            videoItems.get(i).isSelected = true;
        }
        actionLayout.setVisibility(getSelectedVideos().size() >= 1 ? View.VISIBLE : View.GONE);
        selectedCount = videoItems.size();
        allSelected = true;
        selectMode = true;
        // selectAdapter must already exist, which holds once showVideoList has run.
        selectAdapter.notifyDataSetChanged();
    }

    File pendingFile;
    String pendingBucket;
    boolean pendingMove;
    Dialog imageDialog;

    /**
     * Opens the paste dialog for the album chosen in the album picker. It lists the target
     * bucket's videos that exist on disk, oldest first, because rows are read from the first in
     * date_added order. Its paste button runs startTransfer on the current selection. The target
     * folder, move flag and bucket id are kept in pendingFile, pendingMove and pendingBucket for
     * that button. When the bucket has no rows, moveToFirst fails and the dialog is neither filled
     * nor shown.
     */
    private void showPasteDialog(final File folderPath, boolean isMove, final String bucketID, final String albumNAME) {
        this.imageDialog = new Dialog(this, R.style.MyDialog);
        this.imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.imageDialog.setCancelable(false);
        this.imageDialog.setContentView(R.layout.dialog_album_image);
        ImageView backIcon2 = (ImageView) this.imageDialog.findViewById(R.id.btnBack);
        TextView titleText2 = (TextView) this.imageDialog.findViewById(R.id.toolbarTitle);
        titleText2.setText(albumNAME);
        titleText2.setVisibility(View.VISIBLE);
        this.innerGrid = (GridView) this.imageDialog.findViewById(R.id.albumGridView);
        String[] projection2 = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection2, "bucket_id =?", new String[]{bucketID}, "date_added");
        ArrayList<MediaItem> imgList = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                // An interrupt ends the build before the dialog is shown.
                if (Thread.interrupted()) {
                    cursor.close();
                    return;
                }
                cursor.getLong(cursor.getColumnIndex(projection2[0]));
                cursor.getString(cursor.getColumnIndex(projection2[1]));
                String data = cursor.getString(cursor.getColumnIndex(projection2[2]));
                cursor.getString(cursor.getColumnIndex(projection2[3]));
                new Date(new File(data).lastModified());
                File imgFile = new File(data);
                try {
                    // Each item carries only its path, which is what the click handler below
                    // passes on.
                    if (imgFile.exists()) {
                        MediaItem bean = new MediaItem();
                        bean.path = data;
                        imgList.add(bean);
                    }
                } catch (Exception ex) {
                    this.lastException = ex;
                    Log.e("Exception : ", ex.toString());
                }
            } while (cursor.moveToNext());
            // bucketVideos and the adapter share this list, so the click handler sees the items as
            // they are shown.
            bucketVideos = imgList;
            this.videoAdapter = new AlbumVideoAdapter(this, imgList);
            this.innerGrid.setAdapter(this.videoAdapter);
            // Sizes the inner grid's cells and columns for the current orientation. It needs
            // innerGrid, which is bound above.
            updateInnerColumns(getResources().getConfiguration().orientation);
            this.videoAdapter.notifyDataSetChanged();
            this.innerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override // android.widget.AdapterView.OnItemClickListener
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Copies the target bucket's list into selectedVideos and opens VideoEditor at
                    // the tapped position. It passes that item's path, the list size and the
                    // index.
                    InnerVideoSelectActivity.selectedVideos = new ArrayList<>();
                    InnerVideoSelectActivity.selectedVideos.addAll(InnerVideoSelectActivity.bucketVideos);
                    Intent intent = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);
                    intent.putExtra("imagePath", InnerVideoSelectActivity.selectedVideos.get(i).path);
                    intent.putExtra("totalimage", InnerVideoSelectActivity.selectedVideos.size());
                    intent.putExtra("currenrtPosition", i);
                    intent.putExtra("arrayType", "open");
                    intent.putExtra("activityname", "InnerVideoSelectActivity");
                    InnerVideoSelectActivity.this.startActivity(intent);
                }
            });
            this.currentDialog = this.imageDialog;
            backIcon2.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Leaving the paste dialog clears the main selection and closes both dialogs,
                    // returning straight to the main grid.
                    InnerVideoSelectActivity.this.clearSelection();
                    InnerVideoSelectActivity.this.albumDialog.dismiss();
                    InnerVideoSelectActivity.this.currentDialog.dismiss();
                }
            });
            this.pasteButton = (Button) this.imageDialog.findViewById(R.id.btnPaste);
            // Stored in fields so the paste button's listener reads the values of the latest
            // dialog.
            pendingFile = folderPath;
            pendingMove = isMove;
            pendingBucket = bucketID;
            this.pasteButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // The selection is read from videoItems at tap time, not when the dialog
                    // opened.
                    InnerVideoSelectActivity.this.startTransfer(pendingFile, InnerVideoSelectActivity.this.pendingMove, InnerVideoSelectActivity.this.pendingBucket);

                    // Hidden so one dialog can start only one transfer. A second transfer needs a
                    // new choice in the album picker.
                    InnerVideoSelectActivity.this.pasteButton.setVisibility(View.GONE);
                }
            });
            // Shown only when the bucket had at least one row.
            this.imageDialog.show();
        }
        cursor.close();
    }

    /**
     * Sets the main grid to two columns in portrait and four otherwise. Each cell gets a matching
     * share of the display width in pixels, truncated by integer division. Example: a display 1080
     * pixels wide in portrait gives two cells of 540; one 2340 wide in landscape gives four of
     * 585. The adapter may still be null, but gridView must already be bound.
     */
    private void setImageSize(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (selectAdapter != null)
            selectAdapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT
                    ? metrics.widthPixels / 2 : metrics.widthPixels / 4);

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * Same sizing as setImageSize, applied to the album picker's grid and adapter.
     */
    private void updateAlbumColumns(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (albumAdapter != null)
            albumAdapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT
                    ? metrics.widthPixels / 2 : metrics.widthPixels / 4);

        albumGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    /**
     * Same sizing again, for the paste dialog's grid. innerGrid must be bound, so this runs only
     * after showPasteDialog has built that dialog.
     */
    private void updateInnerColumns(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (videoAdapter != null)
            videoAdapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT
                    ? metrics.widthPixels / 2 : metrics.widthPixels / 4);

        innerGrid.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }


    /**
     * Refills the paste dialog's grid with the videos of bucketid that exist on disk, newest
     * first, by reading date_added rows from the last. bucketVideos is replaced by a new list, so
     * the dialog's click handler, which reads the static field, opens the refreshed items.
     * CopyTask calls this after a transfer, when innerGrid is already bound.
     */
    private void loadAlbumVideos(String bucketid) {
        String[] projection2 = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection2, "bucket_id =?", new String[]{bucketid}, "date_added");
        ArrayList<MediaItem> imgList = new ArrayList<>(cursor.getCount());
        if (cursor.moveToLast()) {
            do {
                // An interrupt returns before bucketVideos and the grid are touched.
                if (Thread.interrupted()) {
                    return;
                }
                cursor.getLong(cursor.getColumnIndex(projection2[0]));
                cursor.getString(cursor.getColumnIndex(projection2[1]));
                String data = cursor.getString(cursor.getColumnIndex(projection2[2]));
                cursor.getString(cursor.getColumnIndex(projection2[3]));
                new Date(new File(data).lastModified());
                try {
                    File imgFile = new File(data);
                    try {
                        if (imgFile.exists()) {
                            MediaItem bean = new MediaItem();
                            bean.path = data;
                            imgList.add(bean);
                        }
                    } catch (Exception ex) {
                        Log.e("Exception : ", ex.toString());
                    }
                } catch (Exception ex) {
                    Log.e("Exception : ", ex.toString());
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // A fresh list object is created here, so adapters built earlier keep the list they had.
        bucketVideos = new ArrayList<>();
        bucketVideos.addAll(imgList);
        this.videoAdapter = new AlbumVideoAdapter(this, bucketVideos);
        this.innerGrid.setAdapter(this.videoAdapter);
        updateInnerColumns(getResources().getConfiguration().orientation);
        this.videoAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation, then runs DeleteTask on the selection as it stands when the delete
     * button is tapped. Cancel only closes the dialog; since the dialog is cancelable, the back
     * key closes it too.
     */
    private void showDeleteDialog() {
        final Dialog deleteDialog = new Dialog(InnerVideoSelectActivity.this, R.style.ThemeWithCorners);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_video_dialog);
        deleteDialog.setTitle("Delete Video");
        deleteDialog.setCancelable(true);
        TextView text = (TextView) deleteDialog.findViewById(R.id.txtTitle);
        text.setTypeface(this.typeface);
        TextView text1 = (TextView) deleteDialog.findViewById(R.id.exithint1);
        text1.setTypeface(this.typeface);
        Button btnDeleteImage = (Button) deleteDialog.findViewById(R.id.btndeleteimage);
        btnDeleteImage.setTypeface(this.typeface);
        btnDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                new DeleteTask(InnerVideoSelectActivity.this.getSelectedVideos()).execute();
                deleteDialog.dismiss();
            }
        });
        Button btnCancelDelete = (Button) deleteDialog.findViewById(R.id.btncanceldelete);
        btnCancelDelete.setTypeface(this.typeface);
        btnCancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Unmarks every item and resets the counters and select mode. After the loop getSelectedVideos
     * is empty, so the action bar always ends up GONE. selectAdapter must already exist.
     */
    private void clearSelection() {
        for (int i = 0, l = videoItems.size(); i < l; i++) {
            videoItems.get(i).isSelected = false;
        }
        actionLayout.setVisibility(getSelectedVideos().size() >= 1 ? View.VISIBLE : View.GONE);
        selectedCount = 0;
        allSelected = false;
        selectMode = false;
        selectAdapter.notifyDataSetChanged();
    }

    /**
     * Runs CopyTask on the selection into folderPath, moving when isMove is set, or shows a toast
     * when nothing is selected. bucketID is handed to the task so it can refresh the paste dialog
     * afterwards.
     */
    public void startTransfer(File folderPath, boolean isMove, String
            bucketID) {
        if (getSelectedVideos().size() > 0) {
            new CopyTask(getSelectedVideos(), folderPath, isMove, bucketID).execute();
        } else {
            Toast.makeText(this, "Select Image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the flag of item i in list and moves selectedCount by one to match; the first toggle
     * turns on select mode. Example: select two items and deselect one, and the count is 1 with
     * select mode still on. Deselect the last one and the count reaches 0, select mode and
     * allSelected go off, and the select-all icon is reset. The action bar reads videoItems, so it
     * follows the toggle when list holds the same item objects.
     */
    public void toggleSelection(ArrayList<MediaItem> list, int i) {
        selectMode = true;
        list.get(i).isSelected = !list.get(i).isSelected;
        if (list.get(i).isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectedCount <= 0) {
            selectMode = false;
            allSelected = false;
            selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
        }
        // INVISIBLE keeps the action bar's space here. selectAll and clearSelection use GONE, which
        // collapses it.
        actionLayout.setVisibility(getSelectedVideos().size() >= 1 ? View.VISIBLE : View.INVISIBLE);
        selectAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the album picker for a copy (isMove false) or a move (isMove true). It lists one
     * Album per distinct bucket id found among all MediaStore videos, in the provider's row order.
     * The first row seen for a bucket becomes its cover, and that file's folder becomes the album
     * folder. Choosing an album opens showPasteDialog for it. An interstitial is shown first when
     * MainActivity.adManager is set.
     */
    public void showAlbumDialog(boolean isMove) {
        this.albumDialog = new Dialog(this, R.style.MyDialog);
        this.albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.albumDialog.setCancelable(false);
        this.albumDialog.setContentView(R.layout.album_dialog);
        if (MainActivity.adManager != null)
            MainActivity.adManager.showInterstitial();
        ImageView backIcon2 = (ImageView) this.albumDialog.findViewById(R.id.btnBack);
        TextView titleText2 = (TextView) this.albumDialog.findViewById(R.id.toolbarTitle);
        titleText2.setText("Select Video Album");
        titleText2.setVisibility(View.VISIBLE);

        loadAd((AdView) albumDialog.findViewById(R.id.adView));

        this.albumGrid = (GridView) this.albumDialog.findViewById(R.id.albumGridView);
        backIcon2.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                InnerVideoSelectActivity.this.albumDialog.dismiss();
            }
        });
        // No selection and no sort order, so this returns every video row on external storage, and
        // a bucket's cover is whichever of its rows comes first.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA}, null, null, null);
        final ArrayList<Album> albums = new ArrayList<>();
        // Bucket ids already turned into albums. Example: rows in buckets A, A and B give two
        // albums, A and B.
        final ArrayList<String> bucketIDsAvoid = new ArrayList<>();
        Log.e("array size", bucketIDsAvoid.size() + "===" + cursor.getCount());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = new Album();
                album.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                if (!bucketIDsAvoid.contains(album.bucketId)) {
                    album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    // Images.Media.DATA names the same _data column as Video.Media.DATA, so this
                    // reads the video's file path.
                    album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // Folder of the cover file, which becomes the copy or move target when this
                    // album is chosen.
                    album.folderPath = getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // Runs one extra MediaStore query per bucket to collect all of its paths.
                    album.paths = getBucketVideoPaths("" + album.bucketId);
                    albums.add(album);
                    bucketIDsAvoid.add(album.bucketId);
                }
            }
            cursor.close();
        }
        this.albumAdapter = new VideoAlbumAdapter(this, albums);
        this.albumGrid.setAdapter(this.albumAdapter);
        updateAlbumColumns(getResources().getConfiguration().orientation);
        this.albumAdapter.notifyDataSetChanged();
        this.albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Hands on the album's folder, bucket id and name; isMove is the parameter
                // captured from showAlbumDialog.
                File folderPath = new File(albums.get(i).folderPath);
                Log.e("InnerVideoSelectActivit", "onItemClick: " + folderPath);
                InnerVideoSelectActivity.this.showPasteDialog(folderPath, isMove, albums.get(i).bucketId, albums.get(i).name);
            }
        });

        albumDialog.show();
    }


    /**
     * Absolute parent folder of a path. Example: "/storage/Movies/clip.mp4" gives
     * "/storage/Movies".
     */
    public String getParentPath(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }

    /**
     * Returns the _data path of every video in bucketID, in the provider's default order. An empty
     * bucket gives an empty list.
     */
    public ArrayList<String> getBucketVideoPaths(String bucketID) {
        ArrayList<String> pathsList = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, "bucket_id = ?", new String[]{bucketID}, null);
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            do {
                pathsList.add(cursor.getString(dataColumn));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pathsList;
    }

    /**
     * Opens a dialog that renames the video at path within its own folder. The field starts with
     * the full file name, extension included, and the trimmed text becomes the whole new name, so
     * dropping the extension drops it from the file too. On success the MediaStore row for the old
     * path is deleted and a new row for the new path is inserted. Then the selection is cleared
     * and the main grid is reloaded.
     */
    public void showRenameDialog(final String path) {
        final Dialog renameDialog = new Dialog(InnerVideoSelectActivity.this, R.style.ThemeWithCorners);
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.setContentView(R.layout.rename_dialog);
        renameDialog.setCancelable(true);
        File file = new File(path);
        TextView text = (TextView) renameDialog.findViewById(R.id.txtTitle);
        text.setTypeface(this.typeface);
        final EditText renameEdit = (EditText) renameDialog.findViewById(R.id.edit1);
        renameEdit.setText(file.getName());
        renameEdit.setTypeface(this.typeface);
        Button btnRename = (Button) renameDialog.findViewById(R.id.btnDoneRename);
        btnRename.setTypeface(this.typeface);
        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // An empty field leaves the dialog open with nothing done. Text of only spaces
                // passes this check, but once trimmed it leaves the folder itself as the target,
                // which exists, so the check below returns.
                if (renameEdit.getText().toString().length() > 0) {
                    File oldPath = new File(path);
                    String filePath = oldPath.getParent();
                    String fileExt = oldPath.getAbsolutePath().substring(oldPath.getAbsolutePath().lastIndexOf(".") + 1);
                    if (fileExt != null) {
                        File newPath = new File(filePath + "/" + renameEdit.getText().toString().trim());
                        // A name that is taken (the video's own included) or that the file system
                        // refuses leaves the file and its row as they are, and the dialog open.
                        if (newPath.exists() || !oldPath.renameTo(newPath)) {
                            return;
                        }
                        oldPath.delete();
                        // Removes the row keyed by the old path. The row inserted below carries
                        // the new path, a generic video MIME type, DATE_ADDED in seconds and
                        // DATE_TAKEN in milliseconds, as MediaStore expects.
                        InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldPath.getPath()});
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, newPath.getPath());
                        values.put(MediaStore.Images.Media.MIME_TYPE, "video/*");
                        values.put(MediaStore.Images.Media.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000));
                        values.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(System.currentTimeMillis()));
                        InnerVideoSelectActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        // Clearing before the reload means the reload carries no selection.
                        InnerVideoSelectActivity.this.clearSelection();
                        InnerVideoSelectActivity.this.loadVideos();

                    }
                    // Closes the dialog only after a successful rename, because a refused rename
                    // returns above first.
                    renameDialog.dismiss();
                }
            }
        });
        Button btnCancelRename = (Button) renameDialog.findViewById(R.id.btnCancelRename);
        btnCancelRename.setTypeface(this.typeface);
        btnCancelRename.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        renameDialog.show();
    }

    /**
     * Single click handler for the toolbar and the action bar. Lock acts on one or more selected
     * videos and does nothing otherwise. Copy, move and delete need at least one selected video
     * and show a toast when there is none. Rename needs exactly one. Select all toggles according
     * to allSelected and swaps its icon. Sort opens only when the list is not empty.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnLockImage:
                if (getSelectedVideos().size() >= 1) {
                    lockSelected();
                    return;
                }
                return;
            case R.id.btnSelectAll:
                // A tap while everything is selected clears the selection and restores the check
                // icon. Otherwise the tap selects all and shows the uncheck icon.
                if (allSelected) {
                    clearSelection();
                    this.selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
                    return;
                }
                selectAll();
                this.selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck_white_24dp));
                return;
            case R.id.btnSortImage:
                if (videoItems.size() >= 1) {
                    new LoggingSortDialog(this, videoItems, this.sortListener).show();
                    return;
                }
                return;
            case R.id.copy_ic:
                if (getSelectedVideos().size() >= 1) {
                    // false means copy into the chosen album; move_ic passes true.
                    showAlbumDialog(false);
                    return;
                }
                Toast.makeText(this, "Select Video.", Toast.LENGTH_LONG).show();
                return;
            case R.id.delete_ic:
                if (getSelectedVideos().size() >= 1) {
                    showDeleteDialog();
                    return;
                }
                Toast.makeText(this, "Select Video.", Toast.LENGTH_LONG).show();
                return;
            case R.id.move_ic:
                if (getSelectedVideos().size() >= 1) {
                    showAlbumDialog(true);
                    return;
                }
                Toast.makeText(this, "Select Video.", Toast.LENGTH_LONG).show();
                return;
            case R.id.rename_ic:
                if (getSelectedVideos().size() == 1) {
                    showRenameDialog((getSelectedVideos().get(0)).path);
                    return;
                }
                Toast.makeText(this, "Select single Video.", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    /**
     * Re-applies the main grid's column count and cell size for the new orientation.
     */
    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setImageSize(newConfig.orientation);
    }

    /**
     * Builds the screen in this order: a full-screen window, toolbar buttons wired to onClick,
     * action bar icons bound, then the bucket's videos loaded into the grid. The grid and loader,
     * which showVideoList touches, are bound before loadVideos runs on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_video_select_activity);

        setAnchorView(findViewById(R.id.layout_image_select));
        if (MainActivity.adManager != null)
            MainActivity.adManager.showInterstitial();

        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/Cairo-SemiBold.ttf");
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Both extras come from the starting activity; bucketid filters every main-grid query.
        this.albumName = intent.getStringExtra("album");
        this.bucketId = intent.getStringExtra("bucketid");
        this.preferenceHelper = new PreferenceHelper(getApplicationContext());
        this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        this.backIcon = (ImageView) this.toolbar.findViewById(R.id.btnBack);
        this.selectAllIcon = (ImageView) this.toolbar.findViewById(R.id.btnSelectAll);
        this.lockIcon = (ImageView) this.toolbar.findViewById(R.id.btnLockImage);
        this.sortIcon = (ImageView) this.toolbar.findViewById(R.id.btnSortImage);
        this.titleText = (TextView) this.toolbar.findViewById(R.id.toolbarTitle);
        this.titleText.setText(this.albumName);
        this.titleText.setVisibility(View.VISIBLE);
        this.backIcon.setOnClickListener(this);
        this.selectAllIcon.setOnClickListener(this);
        this.lockIcon.setOnClickListener(this);
        this.sortIcon.setOnClickListener(this);
        setSupportActionBar(this.toolbar);
        initActionIcons();
        this.errorText = (TextView) findViewById(R.id.text_view_error);
        this.errorText.setVisibility(View.INVISIBLE);
        this.loader = (ProgressBar) findViewById(R.id.loader);
        this.gridView = (GridView) findViewById(R.id.grid_view_image_select);
        loadVideos();
        initSelectAdapter();

        loadAd((AdView) findViewById(R.id.adView));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // videoItems is static: dropped here so the next instance does not take over this one's selection.
        videoItems = null;
    }

    /**
     * The toolbar's home icon behaves like back. Any other item returns false, so normal handling
     * goes on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Hides the selection into the vault with MoveTask, or shows a toast when nothing is selected.
     */
    public void lockSelected() {
        if (getSelectedVideos().size() > 0) {
            new MoveTask(getSelectedVideos()).execute();
        } else {
            Toast.makeText(this, "Select Video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the sort saved in PhotoPrefs to videoItems through LoggingSortDialog.applySort. It
     * then builds a new adapter over videoItems, swaps the spinner for the grid and sizes the
     * grid. A tap while select mode is on toggles the item; otherwise it opens VideoEditor at that
     * position. A long press always toggles, so it is how selection starts.
     */
    public void showVideoList() {
        new LoggingSortDialog(this, videoItems, sortListener).applySort(PhotoPrefs.getPref(getApplicationContext(), LoggingSortDialog.sortNameKey), PhotoPrefs.getPref(getApplicationContext(), LoggingSortDialog.sortOrderKey));
        this.selectAdapter = new SelectImageAdapter(this, getApplicationContext(), videoItems);
        this.gridView.setAdapter(this.selectAdapter);
        this.loader.setVisibility(View.GONE);
        this.gridView.setVisibility(View.VISIBLE);
        setImageSize(getResources().getConfiguration().orientation);
        this.selectAdapter.setListener(new AlbumActionListener<ArrayList<MediaItem>, Integer, View>() {
            @Override
            public void onMoreClick(ArrayList<MediaItem> list, Integer num, View view) {
            }

            @Override
            public void onItemClick(ArrayList<MediaItem> items, Integer position) {
                selectedVideos = new ArrayList<>();
                InnerVideoSelectActivity.selectedVideos = items;
                if (InnerVideoSelectActivity.this.selectMode) {
                    InnerVideoSelectActivity.this.toggleSelection(selectedVideos, position);
                    return;
                }
                Intent intent = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);
                // Extras are the tapped file's path, the list size and the position, plus a fixed
                // "open" marker and the source activity's name.
                intent.putExtra("imagePath", selectedVideos.get(position).path);
                intent.putExtra("totalimage", selectedVideos.size());
                intent.putExtra("currenrtPosition", position);
                intent.putExtra("arrayType", "open");
                intent.putExtra("activityname", "InnerVideoSelectActivity");
                InnerVideoSelectActivity.this.startActivity(intent);
            }

            @Override
            public void onItemLongClick(ArrayList<MediaItem> list, Integer num) {
                selectedVideos = new ArrayList<>();
                InnerVideoSelectActivity.selectedVideos = list;
                InnerVideoSelectActivity.this.toggleSelection(selectedVideos, num);
            }
        });
    }

    /**
     * Hides videos by copying each one into StoragePaths.videoDir under its own name and noting
     * its original path in the "oldPath" preference list. On the last item it deletes the
     * originals of the copied videos together with their MediaStore rows. A progress spinner that
     * cannot be cancelled covers the work.
     */
    public class MoveTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        ArrayList<MediaItem> items = new ArrayList<>();
        /**
         * Set in the background when any copy fails; onPostExecute turns it into a toast.
         */
        boolean failed = false;

        public MoveTask(ArrayList<MediaItem> items) {
            this.progressDialog = new ProgressDialog(InnerVideoSelectActivity.this);
            this.items = items;
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... voids) {
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            // Read once at the start, appended to, and written back once at the end. Example: with
            // [a] stored, hiding b and c gives [a, b, c]; if c's copy fails, it gives [a, b].
            ArrayList<String> oldPath = InnerVideoSelectActivity.this.preferenceHelper.getStringList("oldPath");
            // Makes sure the vault folder exists before the first copy.
            new File(StoragePaths.videoDir).mkdirs();
            for (int i = 0; i < this.items.size(); i++) {
                File oldFile = new File(this.items.get(i).path);
                // Plain string concatenation, so StoragePaths.videoDir must end with a path
                // separator. The file name is kept, so unhide can match it to its original path.
                File newFile = new File(StoragePaths.videoDir + oldFile.getName());
                Log.e("new path", "" + newFile.getAbsolutePath());
                // Vault folder, stored in the MediaItem alongside the new file path.
                String newPath = newFile.getParent();
                try {
                    // A name already in the vault is not copied over: that video stays where it is.
                    if (newFile.exists()) throw new IOException("In the vault already: " + newFile);
                    org.apache.commons.io.FileUtils.copyFile(oldFile, newFile);
                    long id = this.items.get(i).id;
                    String title = this.items.get(i).name;
                    String sourcePath = this.items.get(i).path;
                    // Reached only after a successful copy, so failed items are not recorded.
                    oldPath.add(sourcePath);
                    mediaItems.add(new MediaItem(id, title, sourcePath, newFile.getPath(), newPath, false));
                    Log.e("InnerVideoSelectActivit", "Lock Image Count: " + i);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    this.failed = true;
                }
                // Originals are removed during the last item's iteration, whether or not its copy
                // threw. The inner loop walks the items copied into the vault (mediaItems), so an
                // item whose copy failed keeps its original.
                if (this.items.size() - 1 == i) {
                    for (int j = 0; j < mediaItems.size(); j++) {
                        File oldFile1 = new File(mediaItems.get(j).path);
                        oldFile1.delete();
                        InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldFile1.getPath()});
                        Log.e("InnerVideoSelectActivit", "Remove TO MediaStore Count: " + j);
                    }
                    // Saved only within the last iteration, so with an empty items list neither
                    // the deletion nor this save runs.
                    InnerVideoSelectActivity.this.preferenceHelper.putStringList("oldPath", oldPath);
                    Log.e("InnerVideoSelectActivit", "OldPath Size: " + oldPath.size());
                }
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.failed) {
                Toast.makeText(InnerVideoSelectActivity.this, "Some videos could not be hidden.", Toast.LENGTH_LONG).show();
            }
            // Resets the selection counters and hides the action bar, then reloads the bucket,
            // which no longer lists the videos whose originals were deleted.
            InnerVideoSelectActivity.this.selectMode = false;
            InnerVideoSelectActivity.this.allSelected = false;
            InnerVideoSelectActivity.this.selectedCount = 0;
            this.progressDialog.dismiss();
            InnerVideoSelectActivity.this.actionLayout.setVisibility(View.GONE);
            InnerVideoSelectActivity.this.loadVideos();
        }
    }


    /**
     * Copies or moves the selected videos into destDir, the folder of the album chosen in the
     * picker, then refreshes both the paste dialog and the main grid. In move mode a file keeps
     * its name, the source is deleted and a MediaStore row for the new file is inserted. In copy
     * mode the new name gets a millisecond-time prefix, and the inserted row carries only the
     * path.
     */
    public class CopyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Target bucket, reloaded into the paste dialog when the task ends.
         */
        String bucketId;
        File destDir;
        boolean moveMode;
        ProgressDialog progressDialog;
        ArrayList<MediaItem> items = new ArrayList<>();
        /**
         * Set when any item's copy throws, and reported by a toast at the end.
         */
        boolean failed = false;

        public CopyTask(ArrayList<MediaItem> items, File destDir, boolean move, String bucketId) {
            this.progressDialog = new ProgressDialog(InnerVideoSelectActivity.this);
            this.items = items;
            this.destDir = destDir;
            this.moveMode = move;
            this.bucketId = bucketId;
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... voids) {
            int copyIndex = 0;
            if (this.moveMode) {
                ArrayList<String> movedPaths = new ArrayList<>();
                for (int i = 0; i < this.items.size(); i++) {
                    File oldFile = new File(this.items.get(i).path);
                    // destDir plus the source's file name, with "/" between them, so a moved file
                    // keeps its name.
                    File newFile = new File(this.destDir + "/" + oldFile.getName());
                    try {
                        // A name already in the target album is not copied over: that video stays.
                        if (newFile.exists()) throw new IOException("In the album already: " + newFile);
                        org.apache.commons.io.FileUtils.copyFile(oldFile, newFile);
                        // Recorded only after the copy succeeds, so failed items keep their
                        // MediaStore rows.
                        movedPaths.add(this.items.get(i).path);
                        // Each source file is deleted right after its own call, whatever happens
                        // with the row removal below.
                        oldFile.delete();
                        Log.e("InnerVideoSelectActivit", "Move Video : " + i);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.TITLE, newFile.getName());
                        values.put(MediaStore.Images.Media.DESCRIPTION, "Jordan Miles");
                        values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                        // The MIME type is fixed to video/mp4, whatever the source format.
                        values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
                        values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(System.currentTimeMillis()));
                        // The bucket id is the hashCode of the lower-cased folder path, stored as
                        // an Integer. It may be negative. The bucket name is the folder's name.
                        values.put(MediaStore.Images.Media.BUCKET_ID, Integer.valueOf(newFile.getParent().toLowerCase(Locale.US).hashCode()));
                        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, newFile.getParentFile().getName());
                        values.put(MediaStore.Images.Media.DATA, newFile.getPath());
                        InnerVideoSelectActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.failed = true;
                    }
                    // MediaStore rows for the sources copied so far are removed in one pass,
                    // during the last item's iteration, whether or not its copy threw.
                    if (this.items.size() - 1 == i) {
                        // Removes each row by _data, using the source path as it was stored.
                        for (int j = 0; j < movedPaths.size(); j++) {
                            InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{movedPaths.get(j)});
                            Log.e("InnerVideoSelectActivit", "Remove MediaStore: Video " + j);
                        }
                    }
                }
            } else {
                for (; copyIndex < this.items.size(); copyIndex++) {
                    File oldFile2 = new File(this.items.get(copyIndex).path);
                    // Example: "clip.mp4" becomes "<time>clip.mp4", where <time> is
                    // System.currentTimeMillis() with no separator, so the copy's name differs
                    // from the source's.
                    File newFile2 = new File(this.destDir + "/" + System.currentTimeMillis() + oldFile2.getName());
                    try {
                        org.apache.commons.io.FileUtils.copyFile(oldFile2, newFile2);
                        ContentValues values2 = new ContentValues();
                        values2.put(MediaStore.Images.Media.DATA, newFile2.getPath());
                        // The new row holds only the path.
                        InnerVideoSelectActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values2);
                        Log.e("InnerVideoSelectActivit", "Copy Video: copy Sucsess " + copyIndex);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.failed = true;
                    }
                }
            }
            return null;
        }

        /**
         * Refreshes the paste dialog's grid with the target bucket, newest first, and the source
         * list, which a move leaves without the moved videos.
         */
        @Override // android.os.AsyncTask
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.failed) {
                Toast.makeText(InnerVideoSelectActivity.this, this.moveMode ? "Some videos could not be moved." : "Some videos could not be copied.", Toast.LENGTH_LONG).show();
            }
            // loadAlbumVideos needs innerGrid, which the paste dialog that started this task has
            // already bound.
            InnerVideoSelectActivity.this.loadAlbumVideos(this.bucketId);
            // After a copy the sources still exist, so loadVideos keeps them selected. After a
            // move the deleted sources drop out of the list.
            InnerVideoSelectActivity.this.loadVideos();
            this.progressDialog.dismiss();
        }
    }


    /**
     * Deletes the selected files, then on the last item removes the MediaStore row of every item,
     * keyed by its path.
     */
    public class DeleteTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        ArrayList<MediaItem> items = new ArrayList<>();

        public DeleteTask(ArrayList<MediaItem> selectedImages) {
            this.progressDialog = new ProgressDialog(InnerVideoSelectActivity.this);
            this.items = selectedImages;
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... voids) {
            // Each item runs in its own try, so an exception ends only that iteration. If the
            // exception comes in the last iteration, the row pass may be cut short.
            for (int i = 0; i < this.items.size(); i++) {
                try {
                    File oldFile = new File(this.items.get(i).path);
                    oldFile.delete();
                    Log.e("InnerVideoSelectActivit", "Delete File Count: " + i);
                    // The row pass covers every item in the list, whether or not that item's file
                    // delete returned true.
                    if (this.items.size() - 1 == i) {
                        for (int j = 0; j < this.items.size(); j++) {
                            oldFile = new File(this.items.get(j).path);
                            InnerVideoSelectActivity.this.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldFile.getPath()});
                            Log.e("InnerVideoSelectActivit", "Delete Media Store Count: " + j);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing before the reload means no item comes back selected, and the action bar is
            // hidden.
            InnerVideoSelectActivity.this.clearSelection();
            this.progressDialog.dismiss();
            InnerVideoSelectActivity.this.loadVideos();
        }
    }

    /**
     * Receives the list that LoggingSortDialog hands back and rebuilds the main grid around it,
     * with the same tap and long-press behaviour as showVideoList. The new adapter holds that list
     * rather than videoItems, while getSelectedVideos and the action bar still read videoItems.
     */
    class ImageSelectCallback implements ImageListCallback {
        ImageSelectCallback() {
        }

        @Override // com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ImageListCallback
        public void onImagesLoaded(ArrayList<MediaItem> list) {
            selectedVideos = new ArrayList<>();
            InnerVideoSelectActivity.selectedVideos = list;
            selectAdapter = new SelectImageAdapter(InnerVideoSelectActivity.this, getApplicationContext(), selectedVideos);
            gridView.setAdapter(selectAdapter);
            loader.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            setImageSize(getResources().getConfiguration().orientation);
            selectAdapter.notifyDataSetChanged();
            selectAdapter.setListener(new AlbumActionListener<ArrayList<MediaItem>, Integer, View>() {
                @Override
                public void onMoreClick(ArrayList<MediaItem> list, Integer num, View view) {
                }

                @Override
                public void onItemClick(ArrayList<MediaItem> items, Integer position) {
                    selectedVideos = new ArrayList<>();
                    InnerVideoSelectActivity.selectedVideos = items;
                    if (InnerVideoSelectActivity.this.selectMode) {
                        InnerVideoSelectActivity.this.toggleSelection(selectedVideos, position);
                        return;
                    }
                    Intent intent = new Intent(InnerVideoSelectActivity.this, VideoEditor.class);
                    intent.putExtra("imagePath", selectedVideos.get(position).path);
                    intent.putExtra("totalimage", selectedVideos.size());
                    intent.putExtra("currenrtPosition", position);
                    intent.putExtra("arrayType", "open");
                    intent.putExtra("activityname", "InnerVideoSelectActivity");
                    InnerVideoSelectActivity.this.startActivity(intent);
                }

                @Override
                public void onItemLongClick(ArrayList<MediaItem> list, Integer num) {
                    selectedVideos = new ArrayList<MediaItem>();
                    InnerVideoSelectActivity.selectedVideos = list;

                    InnerVideoSelectActivity.this.toggleSelection(selectedVideos, num);
                }
            });
        }
    }
}
