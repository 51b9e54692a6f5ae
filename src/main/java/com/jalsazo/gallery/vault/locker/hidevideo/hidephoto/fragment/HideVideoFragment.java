/*
 * Shows the vault's hidden videos and albums in a grid and lets the user open, select, unhide,
 * delete, rename and inspect them. onCreateView loads items through the inherited loadVideoAlbums,
 * groups albums first, builds a VideoGridAdapter and wires item callbacks, the unlock button, and
 * the select-all and sort buttons held statically by MainActivity. Selection state is the
 * isSelected flag on each item of the shared static videoList, together with selectedCount,
 * selectionMode and allSelected, which toggleSelection, selectAll and clearSelection keep in step
 * while switching the toolbar. File work runs in three AsyncTasks, each ending in refreshVideos,
 * which rebuilds the list and adapter on the UI thread. Recovery moves videos back to paths stored
 * in the "oldPath" preference list, or into a backup folder, and inserts media store rows for
 * them.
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
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.VideoGridAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.VideoEditor;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ItemActionListener;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.ScanCallback;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback.SortCallbackAlt;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PhotoPrefs;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.view.FileSortDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HideVideoFragment extends BaseFragment {
    /**
     * Static adapter, replaced each time the list is rebuilt in onCreateView, refreshVideos and
     * the sort callback. The selection methods call notifyDataSetChanged on whichever instance is
     * current, so it must be non-null before any selection happens.
     */
    public static VideoGridAdapter videoAdapter;
    /**
     * Items shown in the grid, with albums first once sortVideos has run; their isSelected flags
     * are the selection state. Each reload assigns a new list rather than clearing this one, so
     * any reference held to the old list no longer tracks the grid.
     */
    public static ArrayList<MediaItem> videoList;
    /**
     * The list the adapter passed with the latest click or long-click. Opening a video and
     * toggleSelection both index into it by the position given with that event.
     */
    public static ArrayList<MediaItem> clickedVideos;
    /**
     * Set in onAttach(Context). Toasts and the progress dialogs that the tasks create at
     * construction use it, so those tasks must be built after the fragment is attached.
     */
    private Context appContext;
    /**
     * Album path of the item that was last long-clicked, recorded as that long-click starts
     * selection mode.
     */
    private String albumPath;
    private GridView gridView;
    private RelativeLayout noVideoLayout;
    /**
     * Receives the sorted items from FileSortDialogHelper; initVideoListener builds it.
     */
    private SortCallbackAlt videoListener;
    private PreferenceHelper prefs;
    /**
     * Spinner shown by the unlock dialog while RecoverVideosTask runs. The task dismisses it when
     * its loop is done.
     */
    private ProgressDialog progressDialog;
    private FloatingActionButton unlockButton;
    private Typeface typeface;
    /**
     * Reused by RecoverVideosTask for each media store insert; a fresh instance is made per
     * restored video.
     */
    ContentValues contentValues;
    /**
     * Target file of the current move in RecoverVideosTask, overwritten for every stored path
     * compared and for each backup move.
     */
    File tempFile;
    /**
     * onActivityResult compares against these two codes to decide whether to reload the grid.
     */
    private int requestCodeEdit = 444;
    private int requestCodeOther = 555;
    /**
     * Number of flagged items. toggleSelection raises or lowers it by one, selectAll recounts it
     * from the flags, and clearSelection and the unlock confirmation reset it to zero.
     */
    private int selectedCount = 0;
    /**
     * When true, item clicks toggle selection instead of opening the video.
     */
    private boolean allSelected = false;
    /**
     * Makes the select-all button clear the selection on its next press rather than select
     * everything.
     */
    private boolean selectionMode = false;

    /**
     * Deletes every file directly inside the album folder of the item at position, removes each
     * file's media store row by its _data path, removes the folder once it is empty, and then
     * reloads the grid.
     */
    private class DeleteAlbumTask extends AsyncTask<String, String, String> {
        private ArrayList<MediaItem> albumVideos = new ArrayList<>();
        private int position;
        /**
         * Built with appContext when the task is constructed, so the fragment must already be
         * attached.
         */
        private ProgressDialog progressDialog = new ProgressDialog(appContext);

        public DeleteAlbumTask(ArrayList<MediaItem> albumVideos, Integer position) {
            this.albumVideos = albumVideos;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // AsyncTask calls onPreExecute on the main thread, so runOnUiThread runs this block at
            // once and the spinner is showing before doInBackground starts.
            HideVideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected String doInBackground(String... arg0) {
            // No extension filter is applied here, so every file in the folder goes. For example,
            // a folder holding a.mp4 and notes.txt loses both files.
            File albumFolder = new File(albumVideos.get(position).albumPath);
            try {
                // list() returns null when the path is not a readable directory, and in that case
                // nothing is deleted.
                String[] listFile = albumFolder.list();
                if (listFile != null) {
                    for (String chile : listFile) {
                        // Built the same way as the File below, so the selection argument matches
                        // the _data value stored for that file.
                        String tempPath = albumFolder.getPath() + "/" + chile;
                        File fileTemp = new File(albumFolder.getPath() + "/" + chile);
                        if (fileTemp.exists()) {
                            Log.e("HidePhotoFragment", "Delete Album Inside Video : " + fileTemp.getPath());
                            fileTemp.delete();
                            // The row is removed whether or not the file delete above succeeded.
                            getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{tempPath});
                        }
                    }
                    // The folder goes only when nothing is left in it, so a file that failed to
                    // delete keeps it. If list() returns null here, the NullPointerException is
                    // caught below and the task still finishes.
                    if (albumFolder.list().length <= 0) {
                        albumFolder.delete();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread; refreshVideos reloads from disk, so the
            // deleted album disappears from the grid.
            refreshVideos();
            progressDialog.dismiss();
        }
    }

    /**
     * Moves the video files of the item's album into a sibling folder with the new name. They stay
     * hidden: no media store row is added.
     */
    public class RenameAlbumTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog = new ProgressDialog(appContext);
        private ArrayList<MediaItem> albumVideos = new ArrayList<>();
        private int position;
        private String newName;

        public RenameAlbumTask(ArrayList<MediaItem> albumVideos, Integer position, String newName) {
            this.albumVideos = albumVideos;
            this.position = position;
            this.newName = newName;
        }

        @Override
        protected void onPreExecute() {
            HideVideoFragment.this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.setMessage("Loading...");
                    progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The folder is renamed by moving files, not by renaming the folder itself. For
            // example, /v/Trip with the new name Holiday moves its videos into /v/Holiday, a
            // sibling under the same parent.
            File folder = new File(albumVideos.get(position).albumPath);
            File newFolder = new File(folder.getParent() + "/" + newName);
            String[] listFile = folder.list();
            if (listFile != null) {
                for (String chile : listFile) {
                    File file = new File(folder + "/" + chile);
                    File newFile = new File(newFolder + "/" + chile);
                    if (file.exists()) {
                        String name = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                        // Only names ending in .mp4, .3gp or .mkv, all lowercase or all uppercase,
                        // are moved. A name such as clip.Mp4, or any other file, stays behind and
                        // keeps the old folder from being removed.
                        if (name.endsWith(".mp4") || name.endsWith(".MP4") || name.endsWith(".3gp") || name.endsWith(".3GP") || name.endsWith(".mkv") || name.endsWith(".MKV")) {
                            // The new folder is created only when at least one matching video is
                            // found, so an album without videos produces no empty folder.
                            newFolder.mkdirs();
                            // Vault files have no media store rows, so none is added. A failed
                            // rename leaves the file where it was.
                            file.renameTo(newFile);
                        }
                    }
                }
            }
            // The old folder is removed only after the moves have emptied it.
            if (folder.list() != null && folder.list().length == 0) {
                folder.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            refreshVideos();
            progressDialog.dismiss();
        }
    }

    /**
     * Implements ScanCallback with no members of its own; attachEmptyListener creates one and
     * keeps no reference to it.
     */
    class EmptyCallback implements ScanCallback {
        EmptyCallback() {
        }

    }

    /**
     * Unhides the given videos. Each one goes back to a stored original path with the same file
     * name if the move succeeds; otherwise it goes to the "Gallery Backup" folder. The caller
     * shows the spinner before execute, because this task has no onPreExecute.
     */
    public class RecoverVideosTask extends AsyncTask<Void, Void, Void> {
        private boolean unmatched = true;
        ArrayList<MediaItem> videos = new ArrayList<>();

        public RecoverVideosTask(ArrayList<MediaItem> videos) {
            this.videos = videos;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<String> oldPathList = new ArrayList<>();
            // Original paths recorded for hidden files. Matching below compares file names only,
            // not folders.
            oldPathList = HideVideoFragment.this.prefs.getStringList("oldPath");
            for (int i = 0; i < videos.size(); i++) {
                File hiddenFile = new File(videos.get(i).path);
                String fileName = hiddenFile.getName();
                // Reset for every video, so a match for one video never counts for the next.
                unmatched = true;
                // Every stored path is compared. After the first successful move the hidden file
                // no longer exists at its old path, so later renameTo calls fail and each video
                // matches at most one entry. With two stored paths both ending in clip.mp4, the
                // first one whose move succeeds is used.
                for (int j = 0; j < oldPathList.size(); j++) {
                    HideVideoFragment.this.tempFile = new File(oldPathList.get(j));
                    String oldname = HideVideoFragment.this.tempFile.getName();
                    // A video that cannot be moved to its original path, such as one whose
                    // original folder is gone, counts as unmatched and goes to the backup folder.
                    if (fileName.equals(oldname) && hiddenFile.renameTo(HideVideoFragment.this.tempFile)) {
                        unmatched = false;
                        // The used path is removed and saved at once, so a later recovery of
                        // another file with the same name cannot target it.
                        oldPathList.remove(j);
                        HideVideoFragment.this.prefs.putStringList("oldPath", oldPathList);
                        HideVideoFragment.this.contentValues = new ContentValues();
                        // Only video extensions get a media store row; any other matched file is
                        // moved back without one.
                        if (oldname.endsWith(".mp4") || oldname.endsWith(".MP4") || oldname.endsWith(".3gp") || oldname.endsWith(".3GP") || oldname.endsWith(".mkv") || oldname.endsWith(".MKV")) {
                            hiddenFile.delete();
                            HideVideoFragment.this.contentValues.put("_data", HideVideoFragment.this.tempFile.getPath());
                            HideVideoFragment.this.contentValues.put("mime_type", "video");
                            // date_added is stored in seconds and datetaken in milliseconds, so
                            // the same clock reading of 5,000 ms is written as 5 and as 5000.
                            HideVideoFragment.this.contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                            HideVideoFragment.this.contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                            HideVideoFragment.this.getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, HideVideoFragment.this.contentValues);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri outputUri = FileProvider.getUriForFile(appContext, "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", HideVideoFragment.this.tempFile);
                                HideVideoFragment.this.getActivity().getContentResolver().notifyChange(outputUri, null);
                            } else {
                                HideVideoFragment.this.getActivity().getContentResolver().notifyChange(Uri.parse("file://" + HideVideoFragment.this.tempFile.getPath()), null);
                            }
                            Log.e("HidePhotoFragment", "UnLock Image Count: " + i);
                        }
                    } else {
                        // Logged once for every stored path that does not match, so a video
                        // compared with n entries can log up to n lines.
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("doInBackground: no match imaggname");
                        sb2.append(fileName);
                        Log.e("HidePhotoFragment", sb2.toString());
                    }
                }
                if (unmatched) {
                    // No stored original matched, or the move there failed, so the video is restored into a backup folder
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("Recover File: ");
                    sb3.append(i);
                    sb3.append("  ");
                    sb3.append(videos.get(i).path);
                    Log.e("HidePhotoFragment", sb3.toString());
                    // Backup folder directly under external storage; mkdirs creates it on first
                    // use.
                    File backupDir = new File(Environment.getExternalStorageDirectory() + "/Gallery Backup");
                    if (!backupDir.exists()) {
                        backupDir.mkdirs();
                    }
                    // The backup copy keeps the hidden file's name.
                    HideVideoFragment.this.tempFile = new File(backupDir + "/" + fileName);
                    // A video that cannot be moved stays in the vault.
                    if (!hiddenFile.renameTo(HideVideoFragment.this.tempFile)) {
                        // Skipping here also skips the media store insert, so no row points at a
                        // file that never moved.
                        continue;
                    }
                    hiddenFile.delete();
                    HideVideoFragment.this.contentValues = new ContentValues();
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".MP4") || fileName.endsWith(".3gp") || fileName.endsWith(".3GP") || fileName.endsWith(".mkv") || fileName.endsWith(".MKV")) {
                        HideVideoFragment.this.contentValues.put("_data", HideVideoFragment.this.tempFile.getPath());
                        HideVideoFragment.this.contentValues.put("mime_type", "video/*");
                        HideVideoFragment.this.contentValues.put("date_added", Long.valueOf(System.currentTimeMillis() / 1000));
                        HideVideoFragment.this.contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
                        HideVideoFragment.this.getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, HideVideoFragment.this.contentValues);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri outputUri = FileProvider.getUriForFile(appContext, "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", HideVideoFragment.this.tempFile);
                            HideVideoFragment.this.getActivity().getContentResolver().notifyChange(outputUri, null);
                        } else {
                            HideVideoFragment.this.getActivity().getContentResolver().notifyChange(Uri.parse("file://" + HideVideoFragment.this.tempFile.getPath()), null);
                        }
                    }
                }
            }
            // These run at the end of doInBackground on the worker thread. refreshVideos posts its
            // work to the UI thread, and the dismiss targets the spinner that showUnlockDialog
            // stored in the field.
            refreshVideos();
            progressDialog.dismiss();
            return null;
        }
    }

    /**
     * Cell size is the screen width divided by the column count: 3 columns in portrait, 6
     * otherwise. For example, 1080 px in portrait gives 360 px cells, and 2340 px in landscape
     * gives 390 px.
     */
    private void updateGridColumns(int orientation) {
        WindowManager w = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);
        // The adapter may not exist yet, but the column count is always set on the grid.
        if (videoAdapter != null) {
            videoAdapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 3 : metrics.widthPixels / 6);
        }
        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 6);
    }

    /**
     * Every item is unselected, albums included, and all selection state is reset before the
     * toolbar and grid are redrawn.
     */
    private void clearSelection() {
        int a = 0;
        while (a < videoList.size()) {
            videoList.get(a).isSelected = false;
            a++;
        }
        selectedCount = 0;
        selectionMode = false;
        allSelected = false;
        showMainToolbar();
        // Requires videoAdapter to have been created by onCreateView or a reload.
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * For example, [v1, A1, v2, A2] becomes [A1, A2, v1, v2], where A marks an album.
     * Boolean.compare(b, a) ranks true before false, which puts folders first.
     */
    private void sortVideos() {
        Collections.sort(videoList, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                // Albums come first. Collections.sort is stable, so within the album and
                // the video groups the order left by an earlier sort stays as it was.
                return Boolean.compare(b.isFolder, a.isFolder);
            }
        });
    }

    /**
     * Returns a new list in grid order that holds every flagged item, and is empty when nothing is
     * flagged. The unlock button and selectAll rely on its size.
     */
    private ArrayList<MediaItem> getSelectedVideos() {
        ArrayList<MediaItem> selected = new ArrayList<>();
        int i = 0;
        while (i < videoList.size()) {
            if (videoList.get(i).isSelected) {
                selected.add(videoList.get(i));
            }
            i++;
        }
        return selected;
    }

    /**
     * Normal-mode toolbar: select-all and sort are visible, while unlock and add-album are hidden.
     * The MainActivity buttons are static, so the activity must have set them before any fragment
     * view is created.
     */
    private void showMainToolbar() {
        MainActivity.btnSelectAll.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.GONE);
        MainActivity.btnAddAlbum.setVisibility(View.GONE);
        MainActivity.btnSortAlbum.setVisibility(View.VISIBLE);
    }

    private void attachEmptyListener() {
        new EmptyCallback();
    }

    /**
     * Runs on the UI thread because the tasks call it from the background. The detach and attach
     * are committed asynchronously, so the lines below first rebuild the list and adapter on the
     * current grid; the reattach then runs onCreateView, which loads and builds them again.
     */
    private void refreshVideos() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                FragmentTransaction fragmentTransaction = HideVideoFragment.this.getFragmentManager().beginTransaction();
                fragmentTransaction.detach(HideVideoFragment.this);
                fragmentTransaction.attach(HideVideoFragment.this);
                fragmentTransaction.commit();
                HideVideoFragment.videoList = new ArrayList<>();
                HideVideoFragment.videoList = HideVideoFragment.this.loadVideoAlbums(HideVideoFragment.this.getActivity());
                HideVideoFragment.this.sortVideos();
                HideVideoFragment.videoAdapter = new VideoGridAdapter(HideVideoFragment.this.getActivity(), HideVideoFragment.this.getContext(), HideVideoFragment.videoList);
                HideVideoFragment.this.gridView.setAdapter(HideVideoFragment.videoAdapter);
                HideVideoFragment.this.updateGridColumns(HideVideoFragment.this.getResources().getConfiguration().orientation);
                HideVideoFragment.this.attachEmptyListener();
                // Resets the select-all icon to its unselected look, because the rebuilt list has
                // no flags set.
                MainActivity.btnSelectAll.setImageDrawable(HideVideoFragment.this.getResources().getDrawable(R.drawable.ic_check_white_24dp));
            }
        });
    }

    /**
     * Albums are never selected by select-all.
     */
    private void selectAll() {
        int a = 0;
        while (a < videoList.size()) {
            if (!videoList.get(a).isFolder) {
                videoList.get(a).isSelected = true;
            }
            a++;
        }
        // Counts every flagged item, not only the videos just flagged. For example, 5 videos and 2
        // albums give 5, or 6 if one album was already toggled on.
        selectedCount = getSelectedVideos().size();
        selectionMode = true;
        allSelected = true;
        showSelectionToolbar();
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the sort callback. Each sort result replaces videoList, regroups it, and gets a new
     * adapter carrying the same item listener that onCreateView installs, because the new adapter
     * starts without one.
     */
    private void initVideoListener() {
        this.videoListener = new SortCallbackAlt() {
            @Override
            public void onSorted(ArrayList<MediaItem> videos) {
                // The loaded result is copied into a new list and then regrouped with albums
                // first. The loaded order is kept inside each group.
                HideVideoFragment.videoList = new ArrayList<>();
                HideVideoFragment.videoList.addAll(videos);
                HideVideoFragment.this.sortVideos();
                HideVideoFragment.videoAdapter = new VideoGridAdapter(HideVideoFragment.this.getActivity(), HideVideoFragment.this.getContext(), HideVideoFragment.videoList);
                HideVideoFragment.this.gridView.setAdapter(HideVideoFragment.videoAdapter);
                HideVideoFragment.this.updateGridColumns(HideVideoFragment.this.getResources().getConfiguration().orientation);
                HideVideoFragment.this.attachEmptyListener();
                HideVideoFragment.videoAdapter.setListener(new ItemActionListener<ArrayList<MediaItem>, Integer, Boolean, View>() {
                    @Override
                    public void onMoreClick(ArrayList<MediaItem> videos, Integer position, View v, Boolean isPrivateAlbum) {
                        HideVideoFragment.this.showPopupMenu(videos, position, v);
                    }

                    @Override
                    public void onItemClick(ArrayList<MediaItem> videos, Integer position, Boolean isPrivateAlbum, View adapterView) {
                        HideVideoFragment.clickedVideos = new ArrayList<>();
                        HideVideoFragment.clickedVideos = videos;
                        // Outside selection mode a tap opens a video; inside it, a tap toggles the
                        // item unless it is a private album.
                        if (!HideVideoFragment.this.selectionMode) {
                            String path = HideVideoFragment.clickedVideos.get(position).path;
                            path.substring(path.lastIndexOf("."));
                            // Only paths ending in one of these video extensions open the editor;
                            // any other item does nothing on a normal tap.
                            if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".3gp") || path.endsWith(".3GP") || path.endsWith(".mkv") || path.endsWith(".MKV")) {
                                // Extra keys are plain strings spelled as shown, currenrtPosition
                                // included, so a reader must use the same strings.
                                Intent intent = new Intent(HideVideoFragment.this.getActivity(), VideoEditor.class);
                                intent.putExtra("imagePath", HideVideoFragment.clickedVideos.get(position).path);
                                intent.putExtra("totalimage", HideVideoFragment.clickedVideos.size());
                                intent.putExtra("currenrtPosition", position);
                                intent.putExtra("arrayType", "private");
                                intent.putExtra("activityname", "HideVideoFragment");
                                HideVideoFragment.this.startActivity(intent);
                                return;
                            }
                        } else if (isPrivateAlbum) {
                            // Private albums cannot be selected; the user only gets a toast.
                            Toast.makeText(appContext, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                        } else {
                            HideVideoFragment.this.toggleSelection(HideVideoFragment.clickedVideos, position);
                        }
                    }

                    @Override
                    public void onItemLongClick(ArrayList<MediaItem> videos, Integer position, Boolean isPrivateAlbum, View v) {
                        HideVideoFragment.clickedVideos = new ArrayList<>();
                        HideVideoFragment.clickedVideos = videos;
                        if (isPrivateAlbum) {
                            Toast.makeText(appContext, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A long-click on a non-private item enters selection mode.
                        // showSelectionToolbar reveals unlock, and toggleSelection flags the item.
                        HideVideoFragment.this.albumPath = HideVideoFragment.clickedVideos.get(position).albumPath;
                        HideVideoFragment.this.showSelectionToolbar();
                        HideVideoFragment.this.toggleSelection(HideVideoFragment.clickedVideos, position);
                    }
                });
            }
        };
    }

    /**
     * Confirms unlocking the selected videos. On confirm it shows the spinner, resets the counters
     * and runs RecoverVideosTask; the item flags are not cleared, because the reload that follows
     * builds a fresh list.
     */
    private void showUnlockDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unlock_video_dialog);
        dialog.setTitle("Delete Image");
        dialog.setCancelable(true);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        TextView hintText = dialog.findViewById(R.id.exithint1);
        hintText.setTypeface(typeface);
        Button unlock = dialog.findViewById(R.id.btndeleteimage);
        unlock.setTypeface(typeface);
        unlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HideVideoFragment.this.progressDialog = new ProgressDialog(HideVideoFragment.this.getActivity());
                HideVideoFragment.this.progressDialog.setMessage("Loading...");
                HideVideoFragment.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                HideVideoFragment.this.progressDialog.setIndeterminate(false);
                HideVideoFragment.this.progressDialog.setCancelable(false);
                HideVideoFragment.this.progressDialog.show();
                HideVideoFragment.this.allSelected = false;
                HideVideoFragment.this.selectionMode = false;
                HideVideoFragment.this.selectedCount = 0;
                // The selected items are gathered now, so the task works on a fixed snapshot taken
                // at the moment of the click.
                new RecoverVideosTask(getSelectedVideos()).execute();
                dialog.dismiss();
            }
        });
        Button cancel = dialog.findViewById(R.id.btncanceldelete);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks before deleting the album of the item at position; confirming starts DeleteAlbumTask,
     * and cancelling only closes the dialog.
     */
    private void showDeleteDialog(final ArrayList<MediaItem> videos, final Integer position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_image_album_dialog);
        dialog.setTitle("Delete Video");
        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        TextView hintText = (TextView) dialog.findViewById(R.id.exithint1);
        hintText.setTypeface(typeface);
        Button delete = dialog.findViewById(R.id.btndeleteimage);
        delete.setTypeface(typeface);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DeleteAlbumTask(videos, position).execute();
                dialog.dismiss();
            }
        });
        Button cancel = dialog.findViewById(R.id.btncanceldelete);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The text field starts with the item's current albumName; a valid entry starts
     * RenameAlbumTask.
     */
    private void showRenameDialog(final ArrayList<MediaItem> videos, final Integer position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.setCancelable(true);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        final EditText edit1 = dialog.findViewById(R.id.edit1);
        edit1.setText(videos.get(position).albumName);
        edit1.setTypeface(typeface);
        Button rename = dialog.findViewById(R.id.btnDoneRename);
        rename.setTypeface(typeface);
        rename.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty or blank field keeps the dialog open. Otherwise the trimmed text
                // becomes the new folder name.
                if (edit1.getText().toString().trim().length() > 0) {
                    new RenameAlbumTask(videos, position, edit1.getText().toString().trim()).execute();
                    dialog.dismiss();
                }
            }
        });
        Button cancel = dialog.findViewById(R.id.btnCancelRename);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the album details. Size sums only the video files directly inside folderPath, while
     * the path shown is albumPath and the count comes from getAlbumItems.
     */
    private void showDetailsDialog(ArrayList<MediaItem> videos, Integer position) {
        Date lastModDate;
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.album_detail_dialog);
        dialog.setTitle("Details");
        dialog.setCancelable(true);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView hintname = dialog.findViewById(R.id.hintname);
        TextView txtAlbumName = dialog.findViewById(R.id.txtAlbumName);
        TextView hintpath = dialog.findViewById(R.id.hintpath);
        TextView txtAlbumPath = dialog.findViewById(R.id.txtAlbumPath);
        TextView hintsize = dialog.findViewById(R.id.hintsize);
        TextView txtAlbumSize = dialog.findViewById(R.id.txtAlbumSize);
        TextView hintitem = dialog.findViewById(R.id.hintitem);
        TextView txtAlbumItem = dialog.findViewById(R.id.txtAlbumItem);
        TextView hintdate = dialog.findViewById(R.id.hintdate);
        TextView txtAlbumCreatedOn = dialog.findViewById(R.id.txtAlbumCreatedOn);
        TextView btnCloseDialog = dialog.findViewById(R.id.btnCloseDialog);
        File folder = new File(videos.get(position).folderPath);
        String[] listFile = folder.list();
        long length = 0;
        if (listFile != null) {
            for (String chile : listFile) {
                File videoFile = new File(folder + "/" + chile);
                if (videoFile.exists()) {
                    String name = videoFile.getPath().substring(videoFile.getPath().lastIndexOf("/") + 1);
                    if (name.endsWith(".mp4") || name.endsWith(".MP4") || name.endsWith(".3gp") || name.endsWith(".3GP") || name.endsWith(".mkv") || name.endsWith(".MKV")) {
                        // For example, a folder with a 2 MB mp4, a 3 MB mkv and a 1 MB jpg sums to
                        // 5 MB before formatting.
                        length += videoFile.length();
                    }
                }
            }
        }
        File mediaFile = new File(videos.get(position).path);
        // Uses the item's own path. File.lastModified returns 0 for a missing file, so the shown
        // date would then be the epoch.
        lastModDate = new Date(mediaFile.lastModified());
        txtAlbumName.setText(videos.get(position).albumName + "");
        txtAlbumPath.setText(videos.get(position).albumPath);
        txtAlbumSize.setText(FileUtils.formatFileSize(getActivity(), length));
        txtAlbumItem.setText(videos.get(position).getAlbumItems().size() + " Files.");
        txtAlbumCreatedOn.setText(lastModDate + "");
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Selection-mode toolbar: the same as the main toolbar except that the unlock button is
     * visible.
     */
    private void showSelectionToolbar() {
        MainActivity.btnAddAlbum.setVisibility(View.GONE);
        MainActivity.btnSelectAll.setVisibility(View.VISIBLE);
        unlockButton.setVisibility(View.VISIBLE);
        MainActivity.btnSortAlbum.setVisibility(View.VISIBLE);
    }

    @SuppressLint("RestrictedApi")
    private void showPopupMenu(final ArrayList<MediaItem> videos, final Integer position, View view) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getActivity(), R.style.MyPopupMenu), view);
        popup.getMenuInflater().inflate(R.menu.private_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        HideVideoFragment.this.showDeleteDialog(videos, position);
                        return true;
                    case R.id.menu_details:
                        HideVideoFragment.this.showDetailsDialog(videos, position);
                        return true;
                    case R.id.menu_rename:
                        HideVideoFragment.this.showRenameDialog(videos, position);
                        return true;
                    default:
                        return true;
                }
            }
        });
        // Popup helper is used so the menu can show its icons
        MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), view);
        // Icons are forced on and the menu opens aligned to the end side of the anchor view.
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole screen on every creation, including each reattach triggered by
        // refreshVideos.
        View rootView = inflater.inflate(R.layout.hide_video_fragment, container, false);
        this.prefs = new PreferenceHelper(getActivity());
        // Loads the font from assets; the dialogs, the hint text and applyTypeface all use it.
        this.typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Cairo-SemiBold.ttf");
        this.gridView = rootView.findViewById(R.id.grid_view_private_video_album);
        this.noVideoLayout = rootView.findViewById(R.id.hintNoHideVideoLayout);
        this.unlockButton = rootView.findViewById(R.id.btnVideoUnloackButton);
        // A new view starts outside selection mode.
        showMainToolbar();
        videoList = new ArrayList<>();
        videoList = loadVideoAlbums(getActivity());
        // One or more items shows the grid; otherwise the empty-state layout replaces both the
        // grid and the unlock button.
        if (videoList.size() >= 1) {
            this.noVideoLayout.setVisibility(View.GONE);
            this.gridView.setVisibility(View.VISIBLE);
        } else {
            this.gridView.setVisibility(View.GONE);
            this.unlockButton.setVisibility(View.GONE);
            this.noVideoLayout.setVisibility(View.VISIBLE);
        }
        // Sorts the loaded items with the sort name and type saved in PhotoPrefs, handing over the
        // current videoListener value.
        new FileSortDialogHelper(getActivity(), videoList, this.videoListener).sortItems(PhotoPrefs.getPref(getActivity(), FileSortDialogHelper.sortNameKey), PhotoPrefs.getPref(getActivity(), FileSortDialogHelper.sortTypeKey));
        initVideoListener();
        // Regroups albums first before the adapter is built, whatever order the loader returned.
        sortVideos();
        videoAdapter = new VideoGridAdapter(getActivity(), getContext(), videoList);
        gridView.setAdapter(videoAdapter);
        updateGridColumns(getResources().getConfiguration().orientation);
        // The same item actions as in initVideoListener, for the adapter built here.
        videoAdapter.setListener(new ItemActionListener<ArrayList<MediaItem>, Integer, Boolean, View>() {
            @Override
            public void onMoreClick(ArrayList<MediaItem> videos, Integer position, View view, Boolean isPrivateAlbum) {
                HideVideoFragment.this.showPopupMenu(videos, position, view);
            }

            @Override
            public void onItemClick(ArrayList<MediaItem> videos, Integer position, Boolean isPrivateAlbum, View adapterView) {
                HideVideoFragment.clickedVideos = new ArrayList<>();
                HideVideoFragment.clickedVideos = videos;
                if (!HideVideoFragment.this.selectionMode) {
                    String path = HideVideoFragment.clickedVideos.get(position).path;
                    path.substring(path.lastIndexOf("."));
                    if (path.endsWith(".mp4") || path.endsWith(".MP4") || path.endsWith(".3gp") || path.endsWith(".3GP") || path.endsWith(".mkv") || path.endsWith(".MKV")) {
                        Intent intent = new Intent(HideVideoFragment.this.getActivity(), VideoEditor.class);
                        intent.putExtra("imagePath", HideVideoFragment.clickedVideos.get(position).path);
                        intent.putExtra("totalimage", HideVideoFragment.clickedVideos.size());
                        intent.putExtra("currenrtPosition", position);
                        intent.putExtra("arrayType", "private");
                        intent.putExtra("activityname", "HideVideoFragment");
                        HideVideoFragment.this.startActivity(intent);
                        return;
                    }
                } else if (isPrivateAlbum) {
                    Toast.makeText(appContext, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                } else {
                    HideVideoFragment.this.toggleSelection(HideVideoFragment.clickedVideos, position);
                }
            }

            @Override
            public void onItemLongClick(ArrayList<MediaItem> videos, Integer position, Boolean isPrivateAlbum, View v) {
                HideVideoFragment.clickedVideos = new ArrayList<>();
                HideVideoFragment.clickedVideos = videos;
                if (isPrivateAlbum) {
                    Toast.makeText(appContext, "isPrivateAlbum", Toast.LENGTH_SHORT).show();
                    return;
                }
                HideVideoFragment.this.albumPath = HideVideoFragment.clickedVideos.get(position).albumPath;
                HideVideoFragment.this.showSelectionToolbar();
                HideVideoFragment.this.toggleSelection(HideVideoFragment.clickedVideos, position);
            }
        });
        this.unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlocking needs at least one flagged item; otherwise the user is told to select
                // something.
                if (HideVideoFragment.this.getSelectedVideos().size() > 0) {
                    HideVideoFragment.this.showUnlockDialog();
                } else {
                    Toast.makeText(HideVideoFragment.this.getActivity(), "Select photo", Toast.LENGTH_LONG).show();
                }
            }
        });
        MainActivity.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A lock status of 0 or 1 blocks the action with a toast; any other value lets it
                // proceed.
                int AppLockStatus = HideVideoFragment.this.prefs.getInt("isLockStatus", 0);
                if (AppLockStatus == 0) {
                    Toast.makeText(HideVideoFragment.this.appContext, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                    return;
                } else if (AppLockStatus == 1) {
                    Toast.makeText(HideVideoFragment.this.appContext, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                    return;
                } else if (HideVideoFragment.this.allSelected) {
                    HideVideoFragment.this.clearSelection();
                    MainActivity.btnSelectAll.setImageDrawable(HideVideoFragment.this.getResources().getDrawable(R.drawable.ic_check_white_24dp));
                    return;
                } else if (HideVideoFragment.videoList.size() >= 1) {
                    HideVideoFragment.this.selectAll();
                    MainActivity.btnSelectAll.setImageDrawable(HideVideoFragment.this.getResources().getDrawable(R.drawable.ic_uncheck_white_24dp));
                    return;
                } else {
                    Toast.makeText(HideVideoFragment.this.appContext, "No Videos Found!!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
        MainActivity.btnSortAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sorting is guarded by the same lock-status checks and opens the sort dialog only
                // when there are items; its result arrives in videoListener.
                int AppLockStatus = HideVideoFragment.this.prefs.getInt("isLockStatus", 0);
                if (AppLockStatus == 0) {
                    Toast.makeText(HideVideoFragment.this.appContext, "Please Set Security!!", Toast.LENGTH_SHORT).show();
                } else if (AppLockStatus == 1) {
                    Toast.makeText(HideVideoFragment.this.appContext, "Please Enter Passcode!!", Toast.LENGTH_SHORT).show();
                } else if (HideVideoFragment.videoList.size() >= 1) {
                    new FileSortDialogHelper(HideVideoFragment.this.getActivity(), HideVideoFragment.videoList, HideVideoFragment.this.videoListener).showDialog();
                } else {
                    Toast.makeText(HideVideoFragment.this.appContext, "No Videos Found!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        attachEmptyListener();
        // Applies the font to the views under the root through the inherited applyTypeface; the
        // hint text is set separately.
        applyTypeface((ViewGroup) rootView.findViewById(R.id.rootview));
        ((TextView) rootView.findViewById(R.id.txtHintText)).setTypeface(this.typeface);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit result refreshes only on success (RESULT_OK). Because && binds
        // tighter than ||, a result for requestCodeOther refreshes whatever its result code.
        if ((resultCode == Activity.RESULT_OK && requestCode == this.requestCodeEdit) || requestCode == this.requestCodeOther) {
            refreshVideos();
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
        // Stores the context used for toasts and for the tasks' progress dialogs.
        super.onAttach(context);
        this.appContext = context;
    }

    /**
     * Flips one item and keeps the count in step. For example, flag two items and then unflag
     * both: the count goes 1, 2, 1, 0, and at 0 selection mode ends and the main toolbar returns.
     * While the count stays above zero allSelected is left unchanged, so after select-all and one
     * unflag the button still clears.
     */
    public void toggleSelection(ArrayList<MediaItem> videos, int position) {
        this.selectionMode = true;
        videos.get(position).isSelected = !videos.get(position).isSelected;
        this.selectedCount = videos.get(position).isSelected ? this.selectedCount + 1 : this.selectedCount - 1;
        if (this.selectedCount <= 0) {
            this.selectionMode = false;
            this.allSelected = false;
            showMainToolbar();
        }
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns(newConfig.orientation);
    }
}
