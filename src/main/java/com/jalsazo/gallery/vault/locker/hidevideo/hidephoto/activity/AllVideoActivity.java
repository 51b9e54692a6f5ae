/*
 * Shows every video in the device's external media store in a selectable grid, then moves the
 * chosen ones into an album directory. onStart creates the handler and a content observer, then
 * asks for storage permission. A grant posts 1001, which starts VideoLoader on a background
 * thread. The loader queries the store and keeps the ids that are still selected, then hands its
 * list back through the handler. The handler swaps that list into the static videoList the adapter
 * is built on and posts 2002 to show or refresh the grid. Taps flip MediaItem.isSelected, and the
 * move button runs MoveVideosTask, which copies, deletes and re-registers the files, then finishes
 * the activity with a result.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.ImageSelectAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads.AdManager;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class AllVideoActivity extends StoragePermissionActivity implements View.OnClickListener {
    private static final String TAG = AllVideoActivity.class.getSimpleName();
    /**
     * Static list the adapter is built on. Once it exists, showList refills it in place with clear
     * and addAll rather than assigning a new list, so the adapter keeps reading the same object.
     * It is null until the first load finishes and is set back to null in onDestroy.
     */
    public static ArrayList<MediaItem> videoList = null;
    private ImageSelectAdapter adapter;
    private String albumPath;
    private ContentObserver observer;
    /**
     * Read from the intent extra. The value 22 makes MoveVideosTask skip inserting the moved file
     * back into the media store.
     */
    private int albumType = 0;
    private int selectedCount = 0;
    /**
     * Column order matters: VideoLoader reads the id, display name and file path through indexes
     * 0, 1 and 2 of this array.
     */
    private final String[] projection = new String[]{"_id", "_display_name", "_data"};

    private Handler handler;
    private ProgressBar progressBar;
    private GridView gridView;
    private Thread loaderThread;
    private TextView errorText;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView moveToAlbumButton;

    /**
     * Interrupts the running loader and waits for it to end, so at most one loader thread is
     * active. The loader checks Thread.interrupted() once per row, so join returns after the
     * current row. An interrupted loader leaves its loop without calling showList and closes its
     * cursor.
     */
    private void stopLoading() {
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the handler is null, which is before onStart or after onStop, so a loader
     * that finishes late posts nothing through here.
     */
    private void sendMessage(int what, int arg1) {
        if (handler != null) {
            Message obtainMessage = handler.obtainMessage();
            obtainMessage.what = what;
            obtainMessage.arg1 = arg1;
            obtainMessage.sendToTarget();
        }
    }

    /**
     * Stops the previous loader before starting a new one. loaderThread is then the thread that
     * showList compares against, so results from any older loader are dropped.
     */
    private void startLoading(Runnable runnable) {
        stopLoading();
        loaderThread = new Thread(runnable);
        loaderThread.start();
    }


    /**
     * Portrait uses 4 columns and landscape 8, and each cell is the screen width divided by that
     * count. For example, a screen 1080 pixels wide in portrait gives 270-pixel cells. The adapter
     * is sized only when it exists, and the 2002 message calls this again right after creating it.
     */
    private void updateGridColumns(int orientation) {

        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay()
                .getMetrics(displayMetrics);


        if (adapter != null) {
            adapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT ? displayMetrics.widthPixels / 4
                    : displayMetrics.widthPixels / 8);
        }

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 8);

    }

    private void postMessage(int what) {
        sendMessage(what, 0);
    }

    /**
     * Collects the items whose isSelected flag is set, in list order, into a new list holding the
     * same item objects.
     */
    private ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> arrayList = new ArrayList<>();
        // Before the first load there is no list yet, so nothing is selected.
        int size = videoList == null ? 0 : videoList.size();
        for (int i = 0; i < size; i++) {
            if (videoList.get(i).isSelected) {
                arrayList.add(videoList.get(i));
            }
        }
        return arrayList;
    }

    private void loadVideos() {
        startLoading(new VideoLoader());
    }

    /**
     * Runs on loaderThread. It first records which existing items are still selected, then reads
     * the store newest-first and keeps files with one of the eight listed extensions. The
     * selection is carried over by id, so a reload triggered by the observer keeps the user's
     * picks.
     */
    private class VideoLoader implements Runnable {
        public void run() {
            int i;
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Only the first load shows the spinner. Later reloads leave the grid visible while
            // they run.
            if (adapter == null) {
                postMessage(2001);
            }
            // Holds the ids of items that are selected and whose file still exists. A selected
            // item whose file has since been removed is not reselected.
            HashSet hashSet = new HashSet();
            if (videoList != null) {
                int size = videoList.size();
                for (i = 0; i < size; i++) {
                    MediaItem item = videoList.get(i);
                    if (new File(item.path).exists() && item.isSelected) {
                        hashSet.add(Long.valueOf(item.id));
                    }
                }
            }
            Cursor query = getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added");
            // A null cursor shows the error text (2005) instead of the grid.
            if (query == null) {
                postMessage(2005);
                return;
            }
            ArrayList arrayList = new ArrayList(query.getCount());
            // Walk from the newest entry to the oldest
            if (query.moveToLast()) {
                // Counts rows whose id is in hashSet, including rows later skipped for their
                // extension or a missing file. The count travels as arg1 of message 2002.
                int matchedCount = 0;
                while (!Thread.interrupted()) {
                    long videoId = query.getLong(query.getColumnIndex(projection[0]));
                    String displayName = query.getString(query.getColumnIndex(projection[1]));
                    String dataPath = query.getString(query.getColumnIndex(projection[2]));
                    boolean contains = hashSet.contains(Long.valueOf(videoId));
                    if (contains) {
                        matchedCount++;
                    }
                    File file = new File(dataPath);
                    // Rows with an empty path are only logged, and rows whose file is missing on
                    // disk are skipped too.
                    if (dataPath.equals("")) {
                        Log.e(TAG, dataPath);
                    } else if (file.exists()) {
                        String absolutePath = file.getAbsolutePath();
                        // Takes the text after the last dot and compares it case-sensitively with
                        // exact upper- or lower-case forms, so "clip.Mp4" is left out. A path with
                        // no dot gives lastIndexOf -1, so substring(0) yields the whole path,
                        // which matches none of them.
                        String extension = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
                        if (extension != null || !extension.equals("")) {
                            if (extension.equals("MP4") || extension.equals("mp4") || extension.equals("3GP") || extension.equals("3gp") ||
                                    extension.equals("MKV") || extension.equals("mkv") || extension.equals("AVI") || extension.equals("avi")) {
                                arrayList.add(new MediaItem(videoId, displayName, dataPath, "", "", contains));
                            }
                        } else {
                            Log.e(TAG, "no image found on sdcard");
                        }
                    } else {
                        Log.e(TAG, "file not exist");
                    }
                    // moveToPrevious fails only after the oldest row has been handled. Only then
                    // is the list published, so an interrupted load publishes nothing.
                    if (!query.moveToPrevious()) {
                        showList(arrayList, matchedCount);
                        query.close();
                        return;
                    }
                }
            } else {
                // No videos: the grid still gets its (empty) list, so the spinner ends.
                showList(arrayList, 0);
            }
            query.close();
        }

        // The list the grid reads is refilled on the UI thread, through the handler; a newer load
        // started meanwhile reads the list and refills it itself.
        private void showList(final ArrayList<MediaItem> list, final int matched) {
            // Captures this loader's thread so the posted runnable can tell, by identity, whether
            // a newer load has replaced it.
            final Thread loader = Thread.currentThread();
            handler.post(new Runnable() {
                public void run() {
                    if (loaderThread != loader) {
                        return;
                    }
                    // The first result creates the list, and the 2002 case then builds the adapter
                    // on that same object.
                    if (videoList == null) {
                        videoList = new ArrayList();
                    }
                    videoList.clear();
                    videoList.addAll(list);
                    sendMessage(2002, matched);
                }
            });
        }
    }

    /**
     * Uses the grid position as the index into videoList. The flag flipped here is what
     * getSelectedItems and the next reload read.
     */
    public void toggleSelection(int id) {
        videoList.get(id).isSelected = !videoList.get(id).isSelected;
        selectedCount = videoList.get(id).isSelected ? selectedCount + 1 : selectedCount - 1;
        adapter.notifyDataSetChanged();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnMoveToAlbum:
                moveToAlbum();
                return;
            default:
                return;
        }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation);
    }

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_video_activity);


        View rl = (View) findViewById(R.id.layout_image_select);
        setAnchorView(rl);
        AdManager adManager = MainActivity.adManager;
        if (adManager != null) {
            adManager.showInterstitial();
        }
        RelativeLayout rl1 = findViewById(R.id.mainrl);
        rl1.setBackgroundColor(Color.BLACK);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // albumPath is the destination directory for MoveVideosTask, which appends file names to
        // it directly, so it needs a trailing separator.
        albumPath = intent.getStringExtra("albumPath");
        albumType = intent.getIntExtra("albumType", 0);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        moveToAlbumButton = (TextView) toolbar.findViewById(R.id.btnMoveToAlbum);
        toolbarTitle.setText("Select Video");
        toolbarTitle.setVisibility(View.VISIBLE);
        moveToAlbumButton.setVisibility(View.VISIBLE);
        moveToAlbumButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        setSupportActionBar(toolbar);
        errorText = (TextView) findViewById(R.id.text_view_error);
        errorText.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
        gridView = (GridView) findViewById(R.id.grid_view_image_select);
        // A tap and a long press both toggle selection. Returning true from the long-press
        // listener consumes the event, so it does not also act as a tap.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                toggleSelection(i);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
                toggleSelection(i);
                return true;
            }
        });

        loadAd((AdView) findViewById(R.id.adView));
    }


    /**
     * Clearing the static list means a later instance starts with no selection instead of reusing
     * this one's items.
     */
    protected void onDestroy() {
        super.onDestroy();
        videoList = null;
        if (adapter != null) {
            adapter.clear();
        }
        gridView.setOnItemClickListener(null);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }


    protected void onStart() {
        super.onStart();

        // 1001: reload, 2001: loading started, 2002: loading finished, 2005: query failed
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        loadVideos();
                        return;
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        return;
                    case 2002:
                        // The first 2002 builds the adapter on videoList and swaps the spinner for
                        // the grid. Later ones only redraw, because showList has already refilled
                        // that same list.
                        if (adapter == null) {
                            adapter = new ImageSelectAdapter(AllVideoActivity.this, getApplicationContext(), videoList);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateGridColumns(getResources().getConfiguration().orientation);
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    default:
                        super.handleMessage(msg);
                        return;
                }
            }
        };
        // Changes are delivered on the handler's thread and reload the whole list. The observer is
        // registered only between onStart and onStop.
        observer = new ContentObserver(handler) {
            public void onChange(boolean selfChange) {
                loadVideos();
            }
        };
        // notifyForDescendants is false, so only changes reported for this exact URI trigger a
        // reload.
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, observer);
        checkStoragePermission();
    }


    /**
     * Stops the loader before dropping the handler, then clears queued messages and posts so
     * nothing touches the views while stopped. onStart rebuilds both.
     */
    protected void onStop() {
        super.onStop();
        stopLoading();
        getContentResolver().unregisterContentObserver(observer);
        observer = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPermissionDenied() {
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPermissionGranted() {
        // Goes through the handler (1001) rather than calling loadVideos directly, so the load is
        // started from the handler's thread.
        postMessage(1001);
    }

    /**
     * With nothing selected, only a toast is shown. Otherwise the task gets a fresh snapshot of
     * the selection.
     */
    public void moveToAlbum() {
        if (getSelectedItems().size() > 0) {
            new MoveVideosTask(getSelectedItems(), albumPath).execute();
        } else {
            Toast.makeText(this, "Select Video.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves each item by copying it to destDir plus its name, then deleting the media-store row
     * and the source file. Unless albumType is 22, it also inserts a row for the new path.
     * Failures are per item: the exception is printed, failed is set and the loop goes on to the
     * next item.
     */
    public class MoveVideosTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> items = new ArrayList();
        ProgressDialog progressDialog = new ProgressDialog(AllVideoActivity.this);
        private String destDir;
        private boolean failed = false;

        public MoveVideosTask(ArrayList<MediaItem> items, String destDir) {
            this.items = items;
            this.destDir = destDir;
        }

        protected Void doInBackground(Void... params) {


            ArrayList arrayList = new ArrayList();
            // Creates the album directory, if needed, before any copy.
            new File(destDir).mkdirs();
            for (int i = 0; i < items.size(); i++) {
                String originalPath;
                File file = new File(items.get(i).path);
                // destDir and the name are joined with no separator added, so "/x/album/" and
                // "a.mp4" give "/x/album/a.mp4".
                File targetFile = new File(destDir + items.get(i).name);
                String parent = targetFile.getParent();
                try {
                    // A name already in the album is not moved over: that video stays where it is.
                    if (targetFile.exists()) throw new IOException("In the album already: " + targetFile);
                    File copy = FileUtils.copy(file, targetFile);
                    // The source is removed only if the copy exists. Otherwise the item is left
                    // where it was and failed is not set.
                    if (copy.exists()) {
                        // The store row is matched by the source file's path in the DATA column.
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.VideoColumns.DATA + "=?", new String[]{file.getPath()});
                        long itemId = items.get(i).id;
                        // The record pairs the original path with the new one, and its name gets
                        // the current time in milliseconds as a prefix.
                        String newName = System.currentTimeMillis() + items.get(i).name;
                        originalPath = items.get(i).path;
                        file.delete();
                        MediaItem item = new MediaItem();
                        item.id = itemId;
                        item.name = newName;
                        item.path = originalPath;
                        item.newPath = targetFile.getPath();
                        item.parentPath = parent;


                        item.isSelected = false;


                        arrayList.add(item);

                        // For any albumType other than 22, the moved file goes back into the media
                        // store with its new path and its last-modified time as DATE_TAKEN. A
                        // change is then announced for its file URI.
                        if (albumType != 22) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Video.VideoColumns.DATA, targetFile.getPath());
                            Long lastModified = Long.valueOf(targetFile.lastModified());
                            contentValues.put(MediaStore.Video.Media.DATE_TAKEN, lastModified);

                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                            getContentResolver().notifyChange(Uri.parse("file://" + targetFile.getPath()), null);
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after all items are processed, and it always finishes the
         * activity, whether or not some moves failed.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            adapter.notifyDataSetChanged();
            if (failed) {
                Toast.makeText(AllVideoActivity.this, "Some videos could not be moved.", Toast.LENGTH_LONG).show();
            }
            // RESULT_OK is set only when every selected video moved.
            setResult(failed ? RESULT_CANCELED : RESULT_OK, new Intent());
            finish();
        }

        /**
         * The dialog is shown on the UI thread before the background loop starts and is dismissed
         * only in onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }
}
