/*
 * Lists the device's images from the media store in a grid, lets the user select some, and moves
 * the selection into the album folder passed in the launching intent. onStart creates the
 * main-thread handler and a media-store observer, then checks storage permission; a grant posts
 * 1001, which starts a background scan. The scan posts 2002 with a fresh list, and the handler
 * refills the shared static list and creates or refreshes the adapter. Any media change notified
 * for the image URI rescans. The move button runs an AsyncTask that moves each file, updates
 * media-store rows, then finishes the screen with a result.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class AllImageActivity extends StoragePermissionActivity implements View.OnClickListener {
    private static final String TAG = AllImageActivity.class.getSimpleName();
    private GridView gridView;
    /**
     * Static and shared by the scan thread, which reads selections from it, and the main thread,
     * which refills it on 2002. It is null until the first scan completes and again after
     * onDestroy.
     */
    public static ArrayList<MediaItem> imageList = null;
    /**
     * Number of selected items, replaced by the scan's arg1 on 2002 and moved up or down by
     * toggleSelection.
     */
    private int selectedCount = 0;
    private ImageSelectAdapter adapter;
    private TextView errorView;
    private ProgressBar progressBar;
    private Handler handler;
    private Thread workerThread;
    private ContentObserver contentObserver;
    /**
     * Indexes 0, 1 and 2 are what the scan reads as id, display name and file path.
     */
    private final String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};

    /**
     * Destination folder prefix from the "albumPath" extra; file names are appended to it
     * directly.
     */
    private String albumPath;
    private int albumType = 0;

    private ImageView backButton;
    private TextView titleView, moveButton;
    private Toolbar toolbar;

    /**
     * Interrupts the scan and waits for it; the scan checks the interrupt once per row, so the
     * calling thread blocks for at most one more row.
     */
    private void stopWorkerThread() {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Messages are dropped when the handler is null, that is before onStart or after onStop.
     */
    private void sendMessage(int what, int value, Object list) {
        if (handler != null) {
            Message msg = this.handler.obtainMessage();
            msg.what = what;
            msg.arg1 = value;
            msg.obj = list;
            msg.sendToTarget();
        }
    }

    /**
     * Stopping and joining the previous thread first keeps at most one scan running, so two scans
     * never race to post 2002.
     */
    private void startWorkerThread(Runnable job) {
        stopWorkerThread();
        workerThread = new Thread(job);
        workerThread.start();
    }

    private void sendEmptyMessage(int what) {
        sendMessage(what, 0, null);
    }

    private class ScanImagesRunnable implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // 2001 is sent only while no adapter exists, so the spinner shows for the first load;
            // later rescans keep the grid visible.
            if (adapter == null) {
                sendEmptyMessage(2001);
            }
            // Collects the ids of rows that are selected and whose files still exist. They stay
            // selected in the new scan, and the count of them found there goes out as arg1 of 2002.
            HashSet<Long> selectedIds = new HashSet<>();
            if (imageList != null) {
                for (int i = 0, l = imageList.size(); i < l; i++) {
                    MediaItem photo = imageList.get(i);
                    File file = new File(photo.path);
                    if (file.exists()) {
                        if (photo.isSelected) {
                            selectedIds.add(photo.id);
                        }
                    }
                }
            }
            ContentResolver contentResolver = getContentResolver();
            // Rows come sorted by DATE_ADDED ascending and are walked from the last row backward,
            // so the newest images appear first.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.MediaColumns.DATE_ADDED);
            if (cursor == null) {
                // A null cursor ends the scan with 2005, which swaps the spinner for the error
                // text.
                sendEmptyMessage(2005);
                return;
            }
            ArrayList<MediaItem> tempImageList = new ArrayList<>(cursor.getCount());
            int selectCount = 0;

            if (cursor.moveToLast()) {
                while (true) {
                    // Thread.interrupted also clears the flag; breaking here skips the 2002 send,
                    // so a stopped scan leaves the shown list as it was.
                    if (Thread.interrupted()) {
                        break;
                    }
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                    String filePath = cursor.getString(cursor.getColumnIndex(projection[2]));

                    // Counted before the empty-path, existence and extension checks below.
                    if (selectedIds.contains(id)) {
                        selectCount++;
                    }
                    File file = new File(filePath);
                    // Rows with an empty path are logged and skipped.
                    if (filePath.equals("")) {
                        Log.e(TAG, filePath);
                    } else {
                        if (file.exists()) {
                            String absolutePath = file.getAbsolutePath();
                            // Takes the text after the last dot: "/sdcard/DCIM/a.b.JPG" gives
                            // "JPG". A path with no dot gives the whole path, which matches no
                            // listed extension.
                            String extn = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
                            if (extn == null || extn.equals("")) {
                                Log.e(TAG, "no image found on sdcard");
                            } else {
                                // Only these exact spellings pass, so "Jpg" or "webp" files are
                                // left out.
                                if (extn.equals("JPG") || extn.equals("jpg") || extn.equals("PNG") || extn.equals("png") || extn.equals("jpeg") || extn.equals("JPEG") || extn.equals("gif") || extn.equals("GIF")) {
                                    MediaItem photo = new MediaItem();
                                    photo.id = id;
                                    photo.name = name;
                                    photo.path = filePath;
                                    photo.newPath = "";
                                    photo.parentPath = "";
                                    // Carries the earlier selection over by media-store id, not by
                                    // position.
                                    photo.isSelected = selectedIds.contains(id);
                                    tempImageList.add(photo);
                                }
                            }
                        } else {
                            Log.e(TAG, "file not exist");
                        }
                    }

                    // The scan's list goes out with 2002 only after the last row has been read, so
                    // the shared list never holds a partial scan. It is refilled on the main thread.
                    if (!cursor.moveToPrevious()) {
                        sendMessage(2002, selectCount, tempImageList);
                        break;
                    }
                }
            } else {
                // An empty cursor still sends 2002 with an empty list and a count of zero, so the
                // grid is shown empty rather than left on the spinner.
                sendMessage(2002, 0, tempImageList);
            }
            // Reached on both the completed and the interrupted path.
            cursor.close();

        }
    }

    private void startScan() {
        startWorkerThread(new ScanImagesRunnable());
    }

    /**
     * position indexes imageList, the list the adapter shows, so imageList must already be filled.
     * The count stays in step with the flag, and notifyDataSetChanged redraws the tick.
     */
    public void toggleSelection(int position) {
        imageList.get(position).isSelected = !imageList.get(position).isSelected;
        if (imageList.get(position).isSelected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnMoveToAlbum:
                moveSelectedToAlbum();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation);
    }

    /**
     * Cell size is screen width over the column count: a 1080-pixel-wide portrait screen gives 4
     * columns of 270 pixels; landscape uses 8 columns.
     */
    private void updateGridColumns(int orientation) {

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        if (adapter != null) {
            int imageSize = outMetrics.widthPixels;
            int columnCount = 4;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageSize = imageSize / 4;
            } else {
                columnCount = 8;
                imageSize = imageSize / 8;
            }
            adapter.setImageSize(imageSize);
            gridView.setNumColumns(columnCount);
        } else {
            // Before the adapter exists only the column count can be set; the size is applied when
            // 2002 creates the adapter and calls this again.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridView.setNumColumns(4);
            } else {
                gridView.setNumColumns(8);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView so the window starts
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_image_activity);

        setAnchorView(findViewById(R.id.layout_image_select));
        // An interstitial is shown only when MainActivity's shared ad manager has been created.
        if (MainActivity.adManager != null) {
            MainActivity.adManager.showInterstitial();
        }
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainrl);
        rl.setBackgroundColor(Color.BLACK);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // albumType defaults to 0 when the extra is absent.
        albumPath = intent.getStringExtra("albumPath");
        albumType = intent.getIntExtra("albumType", 0);

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        titleView = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        moveButton = (TextView) toolbar.findViewById(R.id.btnMoveToAlbum);

        titleView.setText("Select Image");
        titleView.setVisibility(View.VISIBLE);
        moveButton.setVisibility(View.VISIBLE);

        moveButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        setSupportActionBar(toolbar);

        errorView = (TextView) findViewById(R.id.text_view_error);
        errorView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
        gridView = (GridView) findViewById(R.id.grid_view_image_select);

        // A tap and a long press both toggle the same item.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);
                // Returning true consumes the long press so the tap listener does not toggle it
                // back.
                return true;
            }
        });
        AdView adView = (AdView) findViewById(R.id.adView);
        loadAd(adView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list means a later instance starts with no carried-over selection.
        imageList = null;
        if (adapter != null) {
            adapter.clear();
        }
        gridView.setOnItemClickListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created on the main thread, so every message, and so every startScan from 1001, runs
        // there.
        handler = new Handler() {
            // 1001: refresh, 2001: scan started, 2002: scan completed, 2005: scan failed
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1001:
                        startScan();
                        break;

                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.INVISIBLE);
                        break;

                    case 2002:
                        // The shared list is cleared and refilled here, on the main thread that the
                        // adapter reads it on, rather than reassigned, so the same list object stays
                        // in place.
                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        imageList.clear();
                        imageList.addAll((ArrayList<MediaItem>) message.obj);
                        selectedCount = message.arg1;
                        if (adapter == null) {
                            adapter = new ImageSelectAdapter(AllImageActivity.this, getApplicationContext(), imageList);
                            gridView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            updateGridColumns(getResources().getConfiguration().orientation);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        break;

                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        break;

                    default:
                        super.handleMessage(message);
                }
            }
        };
        // Passing the handler delivers onChange on the main thread. With notifyForDescendants
        // false, only notifications for this exact URI trigger a rescan.
        contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                startScan();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
        // The permission outcome arrives through onPermissionGranted or onPermissionDenied below.
        checkStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The scan is joined before the handler is cleared and nulled, so it cannot post a message
        // after the queue has been emptied.
        stopWorkerThread();
        getContentResolver().unregisterContentObserver(contentObserver);
        contentObserver = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPermissionDenied() {
        // With permission denied, neither the spinner nor the grid is shown.
        progressBar.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPermissionGranted() {
        // Posting 1001 instead of calling startScan directly starts the scan from the handler, and
        // nothing starts once onStop has nulled it.
        sendEmptyMessage(1001);
    }

    private ArrayList<MediaItem> getSelectedImages() {
        ArrayList<MediaItem> selectedList = new ArrayList<>();
        for (int i = 0, l = imageList.size(); i < l; i++) {
            if (imageList.get(i).isSelected) {
                selectedList.add(imageList.get(i));
            }
        }
        return selectedList;
    }

    public void moveSelectedToAlbum() {
        // With nothing selected, or before any scan has filled the list, the user is prompted to
        // select instead.
        if (imageList != null && getSelectedImages().size() > 0) {
            new MoveImagesTask(getSelectedImages(), albumPath).execute();
        } else {
            Toast.makeText(this, "Select photo", Toast.LENGTH_LONG).show();
        }
    }

    public class MoveImagesTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MediaItem> selectedImages = new ArrayList<>();
        private String destinationPath;
        private boolean failed;
        /**
         * Created with the task, on the thread that builds it, and shown in onPreExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(AllImageActivity.this);

        public MoveImagesTask(ArrayList<MediaItem> arrayList, String albumPath) {
            selectedImages = arrayList;
            destinationPath = albumPath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<MediaItem> listData = new ArrayList<>();
            // Creates the album folder and any missing parents; nothing changes if it already
            // exists.
            new File(destinationPath).mkdirs();
            for (int i = 0; i < selectedImages.size(); i++) {
                File sourceFile = new File(selectedImages.get(i).path);
                // The name is appended with no separator added, so albumPath needs its trailing
                // separator for the file to land inside the album.
                File destinationFile = new File(destinationPath + selectedImages.get(i).name);
                try {
                    String parentPath = destinationFile.getParent();
                    // A name already in the album is not moved over: that photo stays where it is.
                    if (destinationFile.exists()) throw new IOException("In the album already: " + destinationFile);
                    File result = FileUtils.moveFile(sourceFile, destinationFile);

                    // The old media-store row is removed only when the moved file is found at its
                    // new place.
                    if (result.exists()) {
                        // Matches the row by its DATA column equal to the source path.
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getPath()});

                        long idImage = selectedImages.get(i).id;
                        // The record's name gets the current time in milliseconds as a prefix.
                        String nameImage = System.currentTimeMillis() + selectedImages.get(i).name;
                        String pathOld = selectedImages.get(i).path;
                        String pathNew = destinationFile.getPath();
                        MediaItem thumbImage = new MediaItem();
                        thumbImage.id = idImage;
                        thumbImage.name = nameImage;
                        thumbImage.path = pathOld;
                        thumbImage.newPath = pathNew;
                        thumbImage.parentPath = parentPath;
                        thumbImage.isSelected = false;
                        listData.add(thumbImage);
                        // album type 11 is kept out of the media store
                        if (albumType != 11) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, destinationFile.getPath());
                            // DATE_TAKEN gets the moved file's last-modified time in milliseconds.
                            values.put(MediaStore.Images.Media.DATE_TAKEN, destinationFile.lastModified());
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            getContentResolver().notifyChange(Uri.parse("file://" + destinationFile.getPath()), null);
                        }
                    }
                } catch (Exception e) {
                    failed = true;
                    Log.e(TAG, "doInBackground: " + e);
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Toast.makeText(AllImageActivity.this, failed ? "Some photos could not be moved." : "Sucsess", Toast.LENGTH_LONG).show();
            // Runs on the main thread after all files are processed; the screen then closes.
            adapter.notifyDataSetChanged();

            // RESULT_OK is set only when every selected file moved.
            setResult(failed ? RESULT_CANCELED : RESULT_OK, new Intent());
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
