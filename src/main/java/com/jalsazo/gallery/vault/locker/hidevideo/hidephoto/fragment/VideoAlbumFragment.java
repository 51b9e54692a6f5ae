/*
 * Shows the device's video folders as a grid of albums built from MediaStore, and lets the user
 * open, rename, delete, inspect, select and create them. Loading runs through a Handler on the
 * main thread. A storage permission grant calls initHandler, which registers a ContentObserver and
 * queues message 1001. Each load runs LoadAlbumsTask on a worker thread, which groups MediaStore
 * rows by bucket id and sends the list back with message 2002. The albums list, albumAdapter and
 * the selection flags are shared by the load callbacks, the toolbar buttons held statically by
 * MainActivity and the AsyncTasks. onStop unregisters the observer and drops the handler, and the
 * permission request in onResume starts the cycle again.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.AlbumAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.AllVideoActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerVideoSelectActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.AlbumActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.AlbumsLoadedCallback;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.Album;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.LoggingSortDialog;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.SortDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class VideoAlbumFragment extends BaseFragment {

    /**
     * Filled only by the 2002 case of the handler and set to null in onDestroyView.
     * clearSelection, selectAll and the sort button all read it, so they need at least one
     * finished load.
     */
    private ArrayList<Album> albums;
    /**
     * Points at whatever list the adapter passed with the latest item click.
     */
    private ArrayList<Album> selectedAlbums;

    private TextView errorText;
    /**
     * The view that the permission snackbars attach to.
     */
    protected View anchorView;
    private GridView gridView;
    private ProgressBar progressBar;
    private AlbumAdapter albumAdapter;
    /**
     * Handed to every SortDialog. Its onAlbumsLoaded rebuilds the grid from whatever list it
     * receives.
     */
    private AlbumsLoadedCallback albumCallback;
    private Dialog detailsDialog;
    /**
     * Together with allSelected and selectedCount, this holds the selection state.
     * toggleSelection, selectAll and clearSelection update it, and DeleteAlbumTask resets it.
     */
    private boolean selectionMode = false;
    private boolean allSelected = false;
    private int selectedCount = 0;
    /**
     * Null until a permission grant runs initHandler, and null again after onStop. sendMessage and
     * LoadAlbumsTask check it before posting.
     */
    private Handler handler;
    /**
     * Also serves as the marker that initHandler has run: non-null means the observer is
     * registered. onStop tears down only when it is set.
     */
    private ContentObserver mediaObserver;
    /**
     * The most recently started loader. stopLoadThread interrupts and joins it before a new one
     * replaces it.
     */
    private Thread loadThread;
    /**
     * onActivityResult passes its path to addToMediaStore when request 111 returns OK. A null
     * value shows an error toast instead.
     */
    private android.net.Uri captureUri;
    private Typeface typeface;
    /**
     * Shown in place of the grid when a load yields no albums.
     */
    private RelativeLayout emptyLayout;

    /**
     * Stops and joins any earlier loader before starting the next, so at most one LoadAlbumsTask
     * runs at a time. The join blocks the calling thread, which is the main thread when a reload
     * comes through the handler or the observer, until the interrupted load ends its scan.
     */
    private void startThread(Runnable runnable) {
        // The old thread is stopped before the field is overwritten, so no earlier loader is left
        // running untracked.
        stopLoadThread();
        loadThread = new Thread(runnable);
        loadThread.start();
    }

    /**
     * Rebuilds the grid from the list it is given, without touching the albums field and without
     * applying the saved sort, which onAlbumsLoaded does. Its item listener matches the one built
     * in onAlbumsLoaded.
     */
    class AlbumLoadCallback implements AlbumsLoadedCallback {

        @Override
        public void onAlbumsLoaded(ArrayList<Album> loadedAlbums) {

            updateEmptyState(loadedAlbums);

            // A new adapter is bound on every callback. updateColumns comes after this because it
            // sets the image size only when albumAdapter is non-null.
            albumAdapter = new AlbumAdapter(getActivity(), getContext(), loadedAlbums);
            gridView.setAdapter(albumAdapter);

            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            int orientation = getResources().getConfiguration().orientation;
            updateColumns(orientation);
            albumAdapter.setListener(new AlbumActionListener<ArrayList<Album>, Integer, View>() {

                @Override
                public void onItemClick(ArrayList<Album> albums, Integer position) {
                    selectedAlbums = new ArrayList<Album>();
                    selectedAlbums = albums;
                    // In selection mode a tap flips that album's mark. Otherwise the album opens
                    // in InnerVideoSelectActivity with its bucket id and name under request code
                    // 2000.
                    if (selectionMode) {
                        toggleSelection(selectedAlbums, position);
                    } else {
                        Intent intent = new Intent(getActivity(), InnerVideoSelectActivity.class);
                        intent.putExtra("bucketid", selectedAlbums.get(position).bucketId);
                        intent.putExtra("album", selectedAlbums.get(position).name);
                        startActivityForResult(intent, 2000);

                    }
                }

                @Override
                public void onMoreClick(ArrayList<Album> albums, Integer position, View view) {
                    showPopupMenu(albums, position, view);
                }

                // Long press does nothing. In this class, selection mode begins only through
                // selectAll, because toggleSelection is reached only while selectionMode is
                // already true.
                @Override
                public void onItemLongClick(ArrayList<Album> albums, Integer position) {

                }
            });
        }
    }


    /**
     * Deletes every entry in one album's folder and the MediaStore row for each path, then removes
     * the folder if nothing is left. A non-cancelable progress dialog covers the work, and
     * afterwards the selection state and the normal toolbar are restored.
     */
    public class DeleteAlbumTask extends AsyncTask<Void, Void, Void> {
        ArrayList<Album> albumItems = new ArrayList<>();
        int position;
        ProgressDialog progressDialog;

        public DeleteAlbumTask(ArrayList<Album> albums, Integer pos) {
            progressDialog = new ProgressDialog(getActivity());
            albumItems = albums;
            position = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh dialog replaces the one from the constructor. The dismiss in onPostExecute
            // acts on this one.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // folderPath is the parent directory of the album's cover video, as set by
            // LoadAlbumsTask.
            File file = new File(albumItems.get(position).folderPath);
            try {
                // File.list returns null when the path is not a readable directory. In that case
                // nothing is deleted and the folder stays.
                String[] fileNames = file.list();
                if (fileNames != null) {
                    for (String fileName : fileNames) {
                        // The row is matched on _data by exact string, so this path must be
                        // spelled the same way as the stored one. For example, folder /a/b and
                        // file c.mp4 give /a/b/c.mp4.
                        String path = file.getPath() + "/" + fileName;
                        File tempFile = new File(file.getPath() + "/" + fileName);
                        if (tempFile.exists()) {
                            // Every entry is deleted whatever its extension. The row delete runs
                            // even if delete() returned false, and File.delete removes a subfolder
                            // only when it is empty.
                            tempFile.delete();
                            getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
                        }
                    }
                    // The folder is listed again so it is removed only when empty. For example, a
                    // leftover non-empty subfolder keeps it.
                    if (file.list().length <= 0) {
                        file.delete();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // These flags are cleared on the worker thread, before onPostExecute switches the
            // toolbar back on the main thread.
            selectedCount = 0;
            selectionMode = false;
            allSelected = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            showNormalToolbar();
            // The albums list itself is not changed here. The grid shows the removal only after a
            // later load, such as one started by mediaObserver.
            albumAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }

    /**
     * Moves the album's mp4, 3gp and mkv files into a sibling folder named albumName under the
     * same parent, re-registers each moved file in MediaStore, and deletes the old folder if it
     * ends up empty.
     */
    public class RenameAlbumTask extends AsyncTask<Void, Void, Void> {
        ArrayList<Album> albumItems = new ArrayList<>();
        int position;
        String albumName;
        ProgressDialog progressDialog;

        /**
         * Unlike DeleteAlbumTask, this task builds the dialog once here, and onPreExecute only
         * configures and shows it.
         */
        public RenameAlbumTask(ArrayList<Album> albums, Integer pos, String newName) {
            progressDialog = new ProgressDialog(getActivity());
            albumItems = albums;
            position = pos;
            albumName = newName;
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
        protected Void doInBackground(Void... voids) {
            File file = new File(albumItems.get(position).folderPath);
            // The new folder sits beside the old one. For example, /x/Movies renamed to Trips
            // gives /x/Trips.
            File newFile = new File(file.getParent() + "/" + albumName);
            String[] fileNames = file.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    File tempFile = new File(file + "/" + fileName);
                    File tempFileNew = new File(newFile + "/" + fileName);
                    if (tempFile.exists()) {
                        String ext = FileUtils.getExtension(tempFile.getPath());
                        // The test compares exact-case endings for three formats. Any other file
                        // stays in the old folder and so keeps that folder from being deleted.
                        if (ext.endsWith("mp4") || ext.endsWith("MP4") || ext.endsWith("3gp") || ext.endsWith("3GP") || ext.endsWith("mkv") || ext.endsWith("MKV")) {
                            // The folder is created only once a video is found, so an album with
                            // no matching files creates nothing. Calling mkdirs again on an
                            // existing folder changes nothing.
                            newFile.mkdirs();
                            // If the rename fails, the file and its MediaStore row stay as they
                            // were.
                            if (!tempFileNew.equals(tempFile) && tempFile.renameTo(tempFileNew)) {
                                // A new MediaStore row is inserted for the moved file before the
                                // old row is deleted. DATE_TAKEN becomes the time of the move. An
                                // unchanged name moves nothing, so its rows stay.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                                values.put("_data", tempFileNew.getPath());
                                getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                                getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{tempFile.getPath()});
                            }
                        }
                    }
                }
            }
            // Both list() calls must succeed and the second must be empty before the old folder is
            // removed.
            if (file.list() != null && file.list().length == 0) {
                file.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // As with deletion, the albums list is not edited. The grid catches up on the next
            // load.
            albumAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }


    /* Thread for Loading Albums */
    private class LoadAlbumsTask implements Runnable {

        /**
         * Runs on the worker thread. The only way back to the UI is the handler, and the 2002
         * message carries the new list to the main thread, which refills the albums field and
         * rebuilds the grid from it.
         */
        @Override
        public void run() {

            // Background priority keeps the scan from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // loading started
            if (albumAdapter == null)
                sendMessage(2001);

            // getActivity() is called on the worker thread. The query has no selection and no sort
            // order, so albums arrive in the provider's default order until onAlbumsLoaded applies
            // the saved sort.
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Video.VideoColumns._ID,
                            MediaStore.Video.VideoColumns.BUCKET_ID,
                            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.VideoColumns.DATA},
                    null, null, null);


            // A null cursor becomes message 2005, which hides the spinner and shows errorText.
            if (cursor == null) {
                // loading failed
                sendMessage(2005);
            } else {
                ArrayList<Album> albums = new ArrayList<Album>();
                ArrayList<String> bucketIds=new ArrayList<>();

                if (cursor != null) {
                    // The interrupt flag is checked before each row, so stopLoadThread's join
                    // waits at most for the row in progress and any per-bucket query it started.
                    while (cursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                        Album album = new Album();
                        album.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                        // The first row seen for each bucket id supplies the album's name, cover
                        // and folder. For example, rows in buckets A, B, A give two albums, and
                        // A's cover comes from the first A row. The contains check scans the id
                        // list for every row.
                        if (!bucketIds.contains(album.bucketId)) {
                            album.name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                            album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                            // The folder is the absolute parent of the cover file's path.
                            album.folderPath = getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));

                            // A second query per new bucket collects every video path of that
                            // bucket into album.paths.
                            album.paths = getVideoPaths("" + album.bucketId);
                            albums.add(album);
                            bucketIds.add(album.bucketId);
                        }
                    }
                    cursor.close();

                    Message message = new Message();
                    message.what = 21;
                    message.obj = albums;
                }
                // albums parsed: the new list goes with 2002 to the handler, which refills the
                // albums field on the main thread. An interrupted load stops its scan early and
                // hands on nothing.
                if (handler != null && !Thread.currentThread().isInterrupted()) {
                    handler.obtainMessage(2002, albums).sendToTarget();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No load starts here. Albums load only after onResume's permission request is granted.
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        anchorView = view.findViewById(R.id.layout_album_select);
        // The font is loaded once and reused for the hint text and every dialog in this fragment.
        typeface= Typeface.createFromAsset(getActivity().getAssets(),"fonts/Cairo-SemiBold.ttf");
        errorText = (TextView) view.findViewById(R.id.text_view_error);
        // Hidden until a failed load (message 2005) shows it.
        errorText.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.loader);
        gridView = (GridView) view.findViewById(R.id.grid_view_album_select);

        emptyLayout = view.findViewById(R.id.hintMainVideoListLayout);

        // Sets the starting toolbar state: the sort and add buttons shown and select-all hidden.
        showNormalToolbar();

        createAlbumCallback();

        MainActivity.btnSortAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gets the current albums list, which is null before the first load and after
                // onDestroyView, together with albumCallback, which redraws the grid.
                new SortDialog(getActivity(),albums,albumCallback).show();
            }
        });


        MainActivity.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // allSelected decides the direction. Clearing shows the check icon, and selecting
                // all shows the uncheck icon.
                if (allSelected) {
                    clearSelection();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));
                } else {
                    selectAll();
                    MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheck_white_24dp));
                }
            }
        });
        MainActivity.btnAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog that asks for a new album name.
                showAddAlbumDialog();
            }
        });


        TextView hintText1 = view.findViewById(R.id.txtHintText);
        hintText1.setTypeface(typeface);


        return view;
    }


    private void createAlbumCallback() {
        albumCallback = new AlbumLoadCallback();
    }


    /**
     * In selection mode, select-all takes the place of the add button. Sort stays visible in both
     * modes.
     */
    private void showSelectionToolbar() {
        MainActivity.btnSelectAll.setVisibility(View.VISIBLE);
        MainActivity.btnAddAlbum.setVisibility(View.GONE);
        MainActivity.btnSortAlbum.setVisibility(View.VISIBLE);
    }
    private void showNormalToolbar() {

        MainActivity.btnSortAlbum.setVisibility(View.VISIBLE);
        MainActivity.btnSelectAll.setVisibility(View.GONE);
        MainActivity.btnAddAlbum.setVisibility(View.VISIBLE);
    }


    /**
     * Needs both albums and albumAdapter, so it works only after a load has finished.
     */
    private void clearSelection() {
        for (int i = 0, j = albums.size(); i < j; i++) {
            albums.get(i).selected = false;
        }
        selectedCount = 0;
        selectionMode = false;
        allSelected = false;
        albumAdapter.notifyDataSetChanged();
        showNormalToolbar();
    }

    /**
     * RestrictedApi covers MenuPopupHelper and MenuBuilder from the appcompat library. They are
     * used here to force item icons to show and to align the menu to the end of the anchor view.
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenu(final ArrayList<Album> albumItems, final Integer position, View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_rename:
                        showRenameDialog(albumItems, position);
                        break;
                    case R.id.menu_delete:
                        showDeleteDialog(albumItems, position);
                        break;
                    case R.id.menu_details:
                        showDetailsDialog(albumItems, position);
                        break;
                }
                // Returning true marks every item, including unmatched ones, as handled.
                return true;
            }
        });

        // The helper shows the popup's own menu, so item clicks still reach the listener set on
        // popup.
        MenuPopupHelper menu = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), v);
        menu.setForceShowIcon(true);
        menu.setGravity(Gravity.END);
        menu.show();
    }



    /**
     * When the handler is null, for example after onStop or before a grant, the message is dropped
     * silently.
     */
    private void sendMessage(int what) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = what;
            message.sendToTarget();
        }
    }

    /**
     * Runs on the main thread from onRequestPermissionsResult, so handleMessage and the observer's
     * onChange both run there. The message 1001 queued at the end starts the first load after this
     * method returns. A grant on a resume without a stop finds the observer still registered and
     * keeps it.
     */
    private void initHandler() {

        if (mediaObserver != null) {
            return;
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                switch (what) {

                    // loading started
                    case 2001:
                        // Sent only when no adapter exists yet, so the spinner covers the first
                        // load but not reloads.
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;

                    // loading failed
                    case 2005:
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        break;

                    // refresh requested
                    case 1001:
                        // Queued by initHandler. Starting the loader here means the first load
                        // begins after initHandler has returned.
                        loadAlbums();
                        break;

                    // albums parsed
                    case 2002:
                        // The list is null on the first load and after onDestroyView. Otherwise
                        // the same list object is cleared and refilled rather than replaced.
                        if (null == albums) {
                            albums = new ArrayList<>();
                        }
                        albums.clear();
                        // The cast holds because LoadAlbumsTask is the only sender of 2002, and it
                        // always attaches an ArrayList of Album.
                        albums.addAll((ArrayList<Album>) msg.obj);
                        onAlbumsLoaded();
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }

            }

        };

        // Built on the handler, so onChange runs on the main thread and starts a load directly
        // instead of going through 1001.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }

        };
        // With notifyForDescendants set to false, only notifications for exactly this URI reach
        // the observer.
        getActivity().getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);

        Message message = handler.obtainMessage();
        message.what = 1001;
        message.sendToTarget();

    }

    private void onAlbumsLoaded() {

        // Uses the unsorted list only to decide between the grid and the empty hint.
        updateEmptyState(albums);

        // The saved sort name and order from PhotoPrefs are applied through a SortDialog built on
        // albums, and this happens before the adapter is created from that list.
        SortDialog sortDialog = new SortDialog(getActivity(),albums,albumCallback);
        String sortName = PhotoPrefs.getPref(getActivity(),LoggingSortDialog.sortNameKey);
        String sortOrder = PhotoPrefs.getPref(getActivity(),LoggingSortDialog.sortOrderKey);
        sortDialog.applySort(sortName, sortOrder);

        albumAdapter = new AlbumAdapter(getActivity(), getContext(), albums);
        gridView.setAdapter(albumAdapter);

        progressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);

        // Runs after the new adapter exists, so the image size is applied along with the column
        // count.
        int orientation = getResources().getConfiguration().orientation;
        updateColumns(orientation);
        albumAdapter.setListener(new AlbumActionListener<ArrayList<Album>, Integer, View>() {

            @Override
            public void onItemClick(ArrayList<Album> albums, Integer position) {
                selectedAlbums = new ArrayList<Album>();
                selectedAlbums = albums;
                if (selectionMode) {
                    toggleSelection(selectedAlbums, position);
                } else {
                    Intent intent = new Intent(getActivity(), InnerVideoSelectActivity.class);
                    intent.putExtra("bucketid", selectedAlbums.get(position).bucketId);
                    intent.putExtra("album", selectedAlbums.get(position).name);
                    startActivityForResult(intent, 2000);

                }
            }

            @Override
            public void onMoreClick(ArrayList<Album> albums, Integer position, View view) {
                showPopupMenu(albums, position, view);
            }

            @Override
            public void onItemLongClick(ArrayList<Album> albums, Integer position) {
            }
        });

    }

    /**
     * The expression at count 3 gives 4 on a select and 2 on an unselect. When the count reaches
     * 0, selection mode ends and the normal toolbar returns.
     */
    public void toggleSelection(ArrayList<Album> albums, int position) {
        selectionMode = true;
        albums.get(position).selected = !albums.get(position).selected;
        selectedCount = albums.get(position).selected ? ++selectedCount : --selectedCount;
        if (selectedCount <= 0) {
            selectionMode = false;
            allSelected = false;
            showNormalToolbar();
        }
        albumAdapter.notifyDataSetChanged();
    }

    private void selectAll() {
        for (int i = 0, j = albums.size(); i < j; i++) {
            albums.get(i).selected = true;
        }
        // The count equals the list size, so toggling every album off afterwards brings it back to
        // 0.
        selectedCount = albums.size();
        selectionMode = true;
        allSelected = true;
        showSelectionToolbar();
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // 222 matches requestStoragePermission. Only the first result, for READ_EXTERNAL_STORAGE,
        // is checked, because results follow the order of the requested permissions.
        if (requestCode == 222 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initHandler();
        } else {
            // A denial, or an empty result array when the request is interrupted, leads to the
            // rationale check.
            checkPermissionRationale();
        }
    }

    private void checkPermissionRationale() {
        // The rationale check uses the write permission, not the read permission checked above.
        if (ActivityCompat
                .shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionRationale();
        } else {
            // If the system advises against a rationale, for example after "don't ask again", the
            // snackbar offers the app's settings page instead.
            showPermissionDeniedSnackbar();
        }
    }

    private void showPermissionDeniedSnackbar() {
        // LENGTH_INDEFINITE: the bar stays until it is dismissed or its action is tapped.
        Snackbar snackbar = Snackbar.make(anchorView, getString(R.string.permission_force),
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.permission_settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URI scheme comes from a string resource, and the package name identifies
                // this app's details page.
                Uri packageUri = Uri.fromParts(getString(R.string.permission_package), getActivity().getPackageName(), null);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
        snackbar.show();
    }

    private void showPermissionRationale() {
        // The OK action asks for the storage permissions again.
        Snackbar snackbar = Snackbar.make(anchorView, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.permission_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestStoragePermission();
                    }
                });
        snackbar.show();
    }

    public void requestStoragePermission() {
        // Runs on every resume. The answer arrives in onRequestPermissionsResult with code 222.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateColumns(config.orientation);
    }

    /**
     * Each image gets half the display width in portrait and a quarter otherwise. For example,
     * 1080 px in portrait gives 540 px over 2 columns, and 2340 px in landscape gives 585 px over
     * 4 columns. No spacing is subtracted.
     */
    private void updateColumns(int orientation) {

        WindowManager wm =(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics =new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (null != albumAdapter) {
            int columnWidth = 0;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnWidth = metrics.widthPixels / 2;
            } else {
                columnWidth = metrics.widthPixels / 4;
            }
            albumAdapter.setImageSize(columnWidth);
        }

        // The column count is set even before an adapter exists, so the grid has its layout ready
        // for the first bind.
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tears down only what initHandler built.
        if (mediaObserver != null) {
            // The loader is stopped before the handler is dropped, so it cannot post a 2002 while
            // teardown is under way.
            stopLoadThread();
            getActivity().getContentResolver().unregisterContentObserver(
                    mediaObserver);
            mediaObserver = null;
            if (handler != null) {
                // Removes any queued 1001, 2001, 2002 or 2005 messages, so none of them touches
                // the views after the stop.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }

    /**
     * Permission is requested on every resume. After a stop, a grant calls initHandler again,
     * which creates a new handler and observer, while onStop removes the previous ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestStoragePermission();
    }

    /**
     * LoadAlbumsTask checks the interrupt flag for each row, so join() waits only until the
     * earlier load ends its scan. If the waiting thread is itself interrupted, the exception is
     * printed and the new thread starts anyway.
     */
    private void stopLoadThread() {
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every load, whether from 1001 or the observer, goes through startThread.
     */
    private void loadAlbums() {
        startThread(new LoadAlbumsTask());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next 2002 recreates this list. Until then the sort, select-all and clear actions
        // have no list to use.
        albums = null;
        if (albumAdapter != null) {
            albumAdapter.clear();
        }
        gridView.setOnItemClickListener(null);
    }

    private void updateEmptyState(ArrayList<Album> albumList) {
        // At least one album shows the grid, and an empty list shows the hint layout.
        if (albumList.size()>= 1) {
            emptyLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
         } else {
            gridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
               // The home button is passed on as a back press to the host activity.
               getActivity().onBackPressed();
                return true;
            default:
                return false;
        }

    }

    /**
     * Returns the absolute parent directory, for example /a/b for /a/b/c.mp4, or null for a path
     * without a parent.
     */
    public String getParentPath(String file) {
        File theFile = new File(file);
        String returnDir = theFile.getAbsoluteFile().getParent();
        return returnDir;
    }

    /**
     * Only request 111 with Activity.RESULT_OK is handled. Request 2000 from opening
     * an album falls through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            if (null != captureUri) {
                Log.e("FragmentPhoto", "onActivityResult: " + captureUri.getPath());
                addToMediaStore(captureUri.getPath());
            } else {
                Toast.makeText(getActivity(), "Error while capturing Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inserts a row whose DATE_TAKEN is the current time, with a wildcard video MIME type and the
     * given path in _data.
     */
    public void addToMediaStore(String path) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        values.put("_data", path);
        getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Called on the loader thread once per new bucket. It returns every _data value in that bucket
     * in provider order, or an empty list when the bucket has no rows.
     */
    public ArrayList<String> getVideoPaths(String bucketId) {
        ArrayList<String> videoPaths = new ArrayList<String>();
        ContentResolver contentResolver = getActivity().getContentResolver();

        String[] projection = {MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        String selection = MediaStore.Video.VideoColumns.BUCKET_ID + " = ?";
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                selection, new String[]{String.valueOf(bucketId)}, null);
        if (cursor.moveToFirst()) {

            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            // The result is unused, but the call still throws if the column is missing from the
            // cursor.
            cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            do {
                String videoPath = cursor.getString(pathColumn);
                videoPaths.add(videoPath);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videoPaths;
    }

    private void showDetailsDialog(final ArrayList<Album> albumItems, final Integer position) {

        // Kept in a field so the close button's listener can dismiss it.
        detailsDialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailsDialog.setContentView(R.layout.album_detail_dialog);
        detailsDialog.setTitle("Details");
        detailsDialog.setCancelable(true);

        TextView txtTitle = detailsDialog.findViewById(R.id.txtTitle);

        TextView hintname = detailsDialog.findViewById(R.id.hintname);
        TextView txtAlbumName = detailsDialog.findViewById(R.id.txtAlbumName);

        TextView hintpath = detailsDialog.findViewById(R.id.hintpath);
        TextView txtAlbumPath = detailsDialog.findViewById(R.id.txtAlbumPath);

        TextView hintsize = detailsDialog.findViewById(R.id.hintsize);
        TextView txtAlbumSize = detailsDialog.findViewById(R.id.txtAlbumSize);

        TextView hintitem = detailsDialog.findViewById(R.id.hintitem);
        TextView txtAlbumItem = detailsDialog.findViewById(R.id.txtAlbumItem);

        TextView hintdate = detailsDialog.findViewById(R.id.hintdate);
        TextView txtAlbumCreatedOn = detailsDialog.findViewById(R.id.txtAlbumCreatedOn);

        TextView btnCloseDialog = (TextView) detailsDialog.findViewById(R.id.btnCloseDialog);

        // Size and count include only files that pass the same extension test used by
        // RenameAlbumTask. Other files in the folder are ignored.
        long totalSize = 0;
        int count = 0;
        File file = new File(albumItems.get(position).folderPath);
        File childFile;
        String[] fileList = file.list();
        if (fileList != null) {
            for (String fileName : fileList) {
                childFile = new File(file + "/" + fileName);
                if (childFile.exists()) {
                    String ext = FileUtils.getExtension(childFile.getPath());
                    if (ext.endsWith("mp4") || ext.endsWith("MP4") || ext.endsWith("3gp") || ext.endsWith("3GP") || ext.endsWith("mkv") || ext.endsWith("MKV")) {
                        totalSize = totalSize + childFile.length();
                        count++;
                    }
                }
            }
        } else {
            // A folder that is missing or cannot be listed shows 0 files and a size of 0.
            count = 0;
        }
        // The date shown is the folder's last-modified time, which changes whenever entries are
        // added or removed.
        Date myDate = new Date(new File(albumItems.get(position).folderPath).lastModified());
        txtAlbumName.setText(albumItems.get(position).name + "");
        txtAlbumPath.setText(albumItems.get(position).folderPath);
        txtAlbumSize.setText(FileUtils.formatFileSize(getActivity(), totalSize));
        txtAlbumItem.setText(count + " Files.");
        txtAlbumCreatedOn.setText(myDate + "");

        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsDialog.dismiss();
            }
        });
        detailsDialog.show();
    }


    private void showRenameDialog(final ArrayList<Album> albumItems, final Integer position) {

        // The name field is prefilled with the album's current name.
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        final EditText edit1 = (EditText) dialog.findViewById(R.id.edit1);
        edit1.setText(albumItems.get(position).name);
        edit1.setTypeface(typeface);
        Button btnDoneRename = (Button) dialog.findViewById(R.id.btnDoneRename);
        btnDoneRename.setTypeface(typeface);

        btnDoneRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input keeps the dialog open.
                if (edit1.getText().toString().trim().length() > 0) {
                    // The trimmed name becomes the new folder name beside the old folder.
                    new RenameAlbumTask(albumItems, position, edit1.getText().toString().trim()).execute();
                    dialog.dismiss();
                }
            }
        });

        Button btnCancelRename = (Button) dialog.findViewById(R.id.btnCancelRename);
        btnCancelRename.setTypeface(typeface);

        btnCancelRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(final ArrayList<Album> albumItems, final Integer position) {

        // This dialog is the only confirmation before DeleteAlbumTask deletes the folder's
        // contents.
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_video_album_dialog);
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView exithint1 = dialog.findViewById(R.id.exithint1);

        txtTitle.setTypeface(typeface);
        exithint1.setTypeface(typeface);

        Button btndeleteimage = (Button) dialog.findViewById(R.id.btndeleteimage);
        btndeleteimage.setTypeface(typeface);
        btndeleteimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task uses the list and position captured when the popup opened.
                new DeleteAlbumTask(albumItems, position).execute();
                dialog.dismiss();
            }
        });

        Button btncanceldelete = (Button) dialog.findViewById(R.id.btncanceldelete);
        btncanceldelete.setTypeface(typeface);
        btncanceldelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds the new album's path from the external storage root and the typed name, then hands it
     * to AllVideoActivity. No folder is created here.
     */
    public void showAddAlbumDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Add Video Album");
        txtTitle.setTypeface(typeface);
        final EditText edit1 = (EditText) dialog.findViewById(R.id.edit1);
        edit1.setTypeface(typeface);
        Button btnDoneAlbum = (Button) dialog.findViewById(R.id.btnDoneAlbum);
        btnDoneAlbum.setTypeface(typeface);
        btnDoneAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the rename dialog, the input is not trimmed, so a name of spaces alone
                // passes this check and is kept in the path.
                if (edit1.getText().toString().length() > 0) {
                    // For example, typing Trips gives the external storage root, a separator,
                    // Trips and a trailing slash.
                    String path = Environment.getExternalStorageDirectory() + File.separator + edit1.getText().toString() + "/";
                    Intent intent = new Intent(getActivity(), AllVideoActivity.class);
                    intent.putExtra("albumPath", path);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        Button btnCancelAlbum = (Button) dialog.findViewById(R.id.btnCancelAlbum);
        btnCancelAlbum.setTypeface(typeface);
        btnCancelAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }



}
