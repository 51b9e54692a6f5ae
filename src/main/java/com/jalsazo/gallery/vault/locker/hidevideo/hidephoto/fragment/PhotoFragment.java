/*
 * Shows the device's image folders as a grid of albums read from the media store, and lets the
 * user open, rename, delete, inspect or add albums. Each resume requests storage permission, and a
 * grant registers a main-thread handler and a content observer. Each reload then runs
 * LoadAlbumsRunnable on a background thread. That runnable groups image rows by bucket and posts
 * the new list to the handler, which refills the shared albums list, sorts it and builds a fresh
 * adapter. Rename and delete run as AsyncTasks that move or remove files, fix the matching media
 * store rows and then refresh the adapter. onStop stops the loader, unregisters the observer and
 * drops the handler, so the next grant starts the whole cycle again.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.adapter.AlbumAdapter;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.AllImageActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.InnerImageSelectActivity;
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

/**
 * Holds the album grid's state across dialogs, tasks and the loader thread. It also rewires the
 * static toolbar buttons of MainActivity whenever its view is created.
 */
public class PhotoFragment extends BaseFragment{


	/**
	 * Set in the Activity overload of onAttach, which the framework's onAttach(Context) calls when
	 * the host is an activity. Dialogs, the content resolver and the window service are all
	 * reached through it.
	 */
	private Activity mActivity;
	private Dialog deleteDialog;
	private Context context;
	   private int pendingCount;
	   private boolean deleting;
	   private RelativeLayout emptyLayout;
	    private Typeface typeface;
	    private Handler handler;
	    /**
	     * At most one loader runs at a time, because startLoadThread stops and joins the previous
	     * thread before starting a new one.
	     */
	    private Thread loadThread;
	    /**
	     * Shared album list that handler message 2002 refills in place and onDestroyView sets to
	     * null. Sort, select-all and deselect-all all read it.
	     */
	    private ArrayList<Album> albums;
	    /**
	     * Stays null until the first load finishes. LoadAlbumsRunnable shows the loader only while
	     * it is still null, so later reloads leave the grid visible.
	     */
	    private AlbumAdapter adapter;
	    private Dialog detailsDialog;
	    private AlbumsLoadedCallback albumsListener;

	    /**
	     * Tracks which way the select-all button toggles next and which icon it shows.
	     */
	    private boolean allSelected=false;
	    private GridView gridView;
	    private ProgressBar loader;
	    private TextView errorText;

	    /**
	     * A non-null value means the observer is registered. registerMediaObserver and onStop both
	     * use this as their flag.
	     */
	    private ContentObserver mediaObserver;

	    /**
	     * View the permission snackbars are anchored to. It is set in onCreateView, so the
	     * snackbars need the view to exist.
	     */
	    protected View anchorView;
	    /**
	     * Points at the list the adapter passes on an item click. It is not a copy.
	     */
	    private ArrayList<Album> selectedAlbums;

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity= activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context=context;
	}

	/**
	 * Called only through reloadAlbums. Because stopLoadThread blocks until the old loader exits,
	 * two scans never write to the handler at the same time.
	 */
	private void startLoadThread(Runnable runnable) {
	        stopLoadThread();
	        loadThread = new Thread(runnable);
	        loadThread.start();
	    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	}


	/**
	 * The delete button starts a DeleteAlbumTask for the album at position. Its onPostExecute
	 * dismisses this dialog again through the deleteDialog field, so the field must still hold
	 * this dialog until the task ends.
	 */
	private void showDeleteDialog(final ArrayList<Album> albums, final Integer position) {

		this.deleteDialog = new Dialog(mActivity, R.style.ThemeWithCorners);
		this.deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.deleteDialog.setContentView(R.layout.delete_image_album_dialog);
		this.deleteDialog.setTitle("Delete Image");
		this.deleteDialog.setCancelable(true);

		TextView textTitle = (TextView) this.deleteDialog.findViewById(R.id.txtTitle);
		textTitle.setTypeface(typeface);

		TextView exitInfo = (TextView) this.deleteDialog.findViewById(R.id.exithint1);
		exitInfo.setTypeface(typeface);

		Button buttonDelete = (Button) this.deleteDialog.findViewById(R.id.btndeleteimage);
		buttonDelete.setTypeface(typeface);
		buttonDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The position is the index into the albums list that the adapter handed to the
				// menu, not into any other list.
				new DeleteAlbumTask(albums, position).execute();
				deleteDialog.dismiss();
			}
		});

		Button buttonCancel = (Button) this.deleteDialog.findViewById(R.id.btncanceldelete);
		buttonCancel.setTypeface(typeface);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		this.deleteDialog.show();
	}

	/**
	 * Interrupts the running loader, which then ends its scan without handing on a list, and blocks
	 * the caller until it ends, so two loaders never run at once. When called from the handler,
	 * this short wait happens on the handler's thread.
	 */
	private void stopLoadThread() {

	        // A finished or never-started thread needs no interrupt or join, so this check makes
	        // the call a no-op then.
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
		 * The suppression is needed because MenuBuilder and MenuPopupHelper are restricted library
		 * classes, used here to force the menu icons on.
		 */
		@SuppressLint("RestrictedApi")
	    private void showAlbumMenu(final ArrayList<Album> albums, final Integer position, View view,
				FragmentActivity activity) {

			PopupMenu popup = new PopupMenu(new ContextThemeWrapper(mActivity, R.style.MyPopupMenu), view);
			popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.menu_delete:
							showDeleteDialog(albums, position);
							break;
						case R.id.menu_details:
							showDetailsDialog(albums, position);
							break;
						case R.id.menu_rename:
							showRenameDialog(albums, position);
							break;
						default:
							break;
					}
					// Returning true marks every item, even unknown ones, as handled.
					return true;
				}
			});
			// The helper shows the popup's own menu anchored to the pressed view, with icons
			// forced visible and aligned to the end of the anchor.
			MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), view);
			menuHelper.setForceShowIcon(true);
			menuHelper.setGravity(Gravity.END);
			menuHelper.show();
		}

	/**
	 * With n = 1, a list holding one or more albums shows the grid and hides the hint. An empty
	 * list does the reverse, so an empty list with size 0 shows only the hint.
	 */
	private void updateEmptyState(ArrayList<Album> albums) {

		int n = 1;
		if (albums.size() >= n) {
			emptyLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

		}
		else {
			gridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts only the image files directly inside the album folder and sums their sizes. The date
	 * shown is the folder's last-modified time, not a true creation time.
	 */
	private void showDetailsDialog(final ArrayList<Album> albums, final Integer position) {

		      this.detailsDialog = new Dialog(this.mActivity, R.style.ThemeWithCorners);
		      this.detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		      this.detailsDialog.setContentView( R.layout.album_detail_dialog);
		      this.detailsDialog.setTitle("Details");
		      this.detailsDialog.setCancelable(true);

		      TextView txtTitle = (TextView)this.detailsDialog.findViewById(R.id.txtTitle);
		      TextView hintname = (TextView)this.detailsDialog.findViewById(R.id.hintname);
		      TextView txtAlbumName = (TextView)this.detailsDialog.findViewById(R.id.txtAlbumName);

		      TextView hintpath = (TextView)this.detailsDialog.findViewById(R.id.hintpath);
		      TextView txtAlbumPath = (TextView)this.detailsDialog.findViewById(R.id.txtAlbumPath);
		      
		      TextView hintsize = (TextView)this.detailsDialog.findViewById(R.id.hintsize);
		      TextView txtAlbumSize = (TextView)this.detailsDialog.findViewById(R.id.txtAlbumSize);
		      
		      TextView hintitem = (TextView)this.detailsDialog.findViewById(R.id.hintitem);
		      TextView txtAlbumItem = (TextView)this.detailsDialog.findViewById(R.id.txtAlbumItem);
		      
		      TextView hintdate = (TextView)this.detailsDialog.findViewById(R.id.hintdate);
		      TextView txtAlbumCreatedOn = (TextView)this.detailsDialog.findViewById(R.id.txtAlbumCreatedOn);
		      
		      TextView btnCloseDialog = (TextView)this.detailsDialog.findViewById(R.id.btnCloseDialog);

			File file = new File(albums.get(position).folderPath);

		      int totalItem = 0;
		      long totalSize = 0;
		     
		         // File.list returns null when the path is not a readable directory. In that case
		         // the counts stay at 0 and the dialog shows zero files.
		         String[] children = file.list();

		         int size = 0;
		         if (file != null && children != null) {
		        	 for (String child:children) {

				           File childFile = new File(file + "/" + child);
				           if (childFile != null && childFile.exists()) {
				        	   // Keeps the text after the last slash, so "/sdcard/DCIM/a.JPG"
				        	   // gives "a.JPG".
				        	   String fileName = childFile.getPath().substring( childFile.getPath().lastIndexOf("/")+1);
				        	
				        	 // Only the listed all-lower or all-upper extensions match, so "a.Jpg"
				        	 // is neither counted nor sized.
				        	 if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG") || fileName.endsWith(".png") || fileName.endsWith(".PNG") || fileName.endsWith(".gif") || fileName.endsWith(".GIF")){
								 totalSize += childFile.length();
								 size++;
		                     }
				           } 
				         }
				         totalItem = size; 
		         }
			      // The Date is shown through its toString form.
			      Date date = new Date(new File(albums.get(position).folderPath).lastModified());
			     
			      txtAlbumName.setText(albums.get(position).name + "");
			      txtAlbumPath.setText(albums.get(position).folderPath);
			      txtAlbumSize.setText(FileUtils.formatFileSize(this.mActivity, totalSize));
			      txtAlbumItem.setText(totalItem +" Files.");
			      txtAlbumCreatedOn.setText(date + "");  

		      btnCloseDialog.setOnClickListener(new View.OnClickListener() {

		         public void onClick(View view) {
		            PhotoFragment.this.detailsDialog.dismiss();
		         }
		      });
		      this.detailsDialog.show();
		   }


	private void showRenameDialog(final ArrayList<Album> albums, final Integer position) {
		Dialog dialog = new Dialog(this.mActivity, R.style.ThemeWithCorners);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView( R.layout.rename_dialog);
		dialog.setCancelable(true);

		TextView textTitle = (TextView)dialog.findViewById(R.id.txtTitle);
		textTitle.setTypeface(this.typeface);

		final EditText input = (EditText)dialog.findViewById(R.id.edit1);
		input.setText(albums.get(position).name);
		input.setTypeface(this.typeface);

		Button ok = (Button)dialog.findViewById(R.id.btnDoneRename);
		ok.setTypeface(this.typeface);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The length is tested on the trimmed text, the name passed to the task.
				if (input.getText().toString().trim().length() > 0) {
					new RenameAlbumTask(albums, position, input.getText().toString().trim()).execute();
					dialog.dismiss();
				}
			}
		});

		Button cancel = (Button)dialog.findViewById(R.id.btnCancelRename);
		cancel.setTypeface(this.typeface);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Takes the screen width in pixels from the default display and sets both the adapter's image
	 * size and the grid's column count. For example, a 1080-pixel-wide portrait screen gives
	 * images of 540 and 2 columns, and a 1920-pixel-wide landscape screen gives 480 and 4 columns.
	 */
	private void setGridColumns(int orientation ) {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		int w = metrics.widthPixels;

		// Before the first load there is no adapter, so only the column count is set.
		if (adapter != null) {

			switch (orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					adapter.setImageSize(w / 2);
					break;
				// Any orientation other than portrait, landscape included, uses a quarter of the
				// width.
				default:
					adapter.setImageSize(w / 4);
					break;
			}
		}

		// set number of columns
		int columns = 4;
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				columns = 2;
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				columns = 4;
				break;
			// An undefined orientation keeps the default of 4 columns, which matches the
			// quarter-width image size above.
			default:
				break;
		}
		gridView.setNumColumns(columns);
	}


	/**
	 * Does nothing while handler is null, which is before the first permission grant and after
	 * onStop. Messages sent from the loader in those states are lost.
	 */
	private void sendHandlerMessage(int what) {
	    	
	    	if(handler!=null){
		        Message message = handler.obtainMessage();
		        message.what = what;
		        message.sendToTarget();
	    	}
	    }
	
	/**
	 * Unlike selectAll, this also restores the normal toolbar buttons.
	 */
	private void deselectAll() {
        int count = albums.size();
        for (int i = 0; i < count; i++) {
            albums.get(i).selected = false;
        }
        allSelected = false;
        adapter.notifyDataSetChanged();
         showMainToolbarActions();
    }
	 
	    /**
	     * Must run on the main thread, because the no-argument Handler constructor binds to the
	     * calling thread's looper and the handler touches views. It is called from
	     * onRequestPermissionsResult.
	     */
	    private void registerMediaObserver() {

	        // A grant on a resume without a stop finds the observer still registered and keeps it.
	        if (mediaObserver != null) {
	            return;
	        }
	        // 1001 reloads the albums, 2001 shows the loader, 2002 shows the grid, 2005 shows the error
	        handler = new Handler(){

	            @Override
	            public void handleMessage(Message msg) {
	                switch (msg.what) {

	                    case 2001:

	                        // Hides the grid with INVISIBLE rather than GONE, so the grid keeps
	                        // its layout space while the loader shows.
	                        loader.setVisibility(View.VISIBLE);
	                        gridView.setVisibility(View.INVISIBLE);
	                        break;

	                    case 2002:

	                        // albums array
	                        if (albums == null) {
	                            albums = new ArrayList<>();
	                        }
	                        // The shared list is emptied and refilled in place rather than swapped,
	                        // so any holder of the same reference sees the new contents.
	                        albums.clear();
	                        albums.addAll((ArrayList<Album>) msg.obj);
	                        showAlbumGrid();
	                        break;

	                    case 2005:

	                        loader.setVisibility(View.GONE);
	                        errorText.setVisibility(View.VISIBLE);

	                        break;
	                        case 1001:
	                        	reloadAlbums();
	                        	break;
	                    default:
	                        super.handleMessage(msg);
	                        break;
	                }
	            }
	        };

	        // Passing the handler makes onChange run on the handler's thread. As a result
	        // reloadAlbums, and the join inside it, runs there too.
	        mediaObserver = new ContentObserver(handler) {

	            @Override
	            public void onChange(boolean selfChange, Uri uri) {
	                reloadAlbums();
	            }
	        };

	        // With notifyForDescendants set to false, only notifications sent for this collection
	        // URI or one of its ancestors reach the observer. Notifications for single item URIs
	        // do not.
	        mActivity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);

	        // call albums loading
	        sendHandlerMessage(1001);
	    }
	    
	    private void showMainToolbarActions() {

	        MainActivity.btnSelectAll.setVisibility(View.GONE);
	        MainActivity.btnAddAlbum.setVisibility(View.VISIBLE);
	        MainActivity.btnSortAlbum.setVisibility(View.VISIBLE);
	    }
	    
	    /**
	     * Scans the whole image collection off the main thread. Its only outputs are handler
	     * messages, so it never touches views directly.
	     */
	    private class LoadAlbumsRunnable implements Runnable {

	        @Override
	        public void run() {

	            // Background priority keeps the scan from competing with the UI thread.
	            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
	            
	            if (adapter == null) {
	                sendHandlerMessage(2001);
	            }

	            // The query has no selection and no sort order, so the row order, and with it
	            // which image becomes each album's cover, is whatever the provider returns.
	            Cursor cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
	                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
	                    null, null, null);

	            // A null cursor means the provider could not be queried. In that case the error
	            // text replaces the loader and no list is posted.
	            if (cursor == null) {

	                sendHandlerMessage(2005);
	                return;
	            }

	            ArrayList<Album> albums = new ArrayList<>();
	            ArrayList<String> albumIds = new ArrayList<>();

	            if (cursor != null) {

	                while (cursor.moveToNext() && !Thread.currentThread().isInterrupted()) {

	                    Album a = new Album();
	                    // The first row seen for a bucket defines its album, giving the name, the
	                    // cover from that row's path and the folder as that path's parent. For
	                    // example, rows in buckets A, A, B give two albums, and A's cover is the
	                    // first A row.
	                    a.bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

	                    // albumIds.contains is a linear search, so the cost grows with rows times
	                    // buckets.
	                    if (!albumIds.contains(a.bucketId)) {

	                        a.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
	                        a.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	                        a.folderPath = getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
	                        // album cover id
	                        String coverId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
	                        // Each new bucket triggers a second query for all of its paths, so one
	                        // scan makes one extra query per album.
	                        a.paths = getAlbumImagePaths(""+ a.bucketId);
	                        albums.add(a);
	                        albumIds.add(a.bucketId);
	                    }
	                }
	                cursor.close();
	                Message toThread = new Message();
	                toThread.what = 21;
	                toThread.obj = albums;
	            }
	            // The new list goes with 2002 to the handler, which refills the shared list on the
	            // UI thread and rebuilds the grid. An interrupted load stops its scan early and hands
	            // on nothing.
	            if (handler != null && !Thread.currentThread().isInterrupted()) {
	                handler.obtainMessage(2002, albums).sendToTarget();
	            }
	        }
	    }
	    /**
	     * Runs on the UI thread from message 2002. It applies the sort name and order saved in
	     * PhotoPrefs through SortDialog before building a new adapter over the shared list.
	     */
	    private void showAlbumGrid() {
	    	
	        updateEmptyState(albums);
	       
			// Every load builds new Album objects, so any selection flags from before the reload
			// are not carried over.
			SortDialog sortProjects = new SortDialog(mActivity, albums, albumsListener);
			String sort = PhotoPrefs.getPref(mActivity, LoggingSortDialog.sortNameKey);
			String order = PhotoPrefs.getPref(mActivity, LoggingSortDialog.sortOrderKey);
			sortProjects.applySort(sort,order);
	        adapter = new AlbumAdapter(mActivity, getContext(), albums);
	        gridView.setAdapter(adapter);
	        loader.setVisibility(View.GONE);
	        gridView.setVisibility(View.VISIBLE);

	        // set grid orientation
	        final int orientation = getResources().getConfiguration().orientation;
	        setGridColumns(orientation);

	        // An item click opens InnerImageSelectActivity with the album's bucket id and name
	        // under request code 2000. A more click opens the popup menu, and a long click does
	        // nothing.
	        adapter.setListener(new AlbumActionListener<ArrayList<Album>, Integer, View>() {

	            @Override
	            public void onItemClick(ArrayList<Album> albums, Integer position) {

							selectedAlbums=new ArrayList<>();
							selectedAlbums=albums;
							Intent intent = new Intent(mActivity, InnerImageSelectActivity.class);
							intent.putExtra("bucketid", selectedAlbums.get(position).bucketId);
							intent.putExtra("album", selectedAlbums.get(position).name);
							PhotoFragment.this.startActivityForResult(intent, 2000);

	            }

	            @Override
	            public void onMoreClick(ArrayList<Album> albums, Integer position, View anchorView) {

	                showAlbumMenu(albums, position, anchorView, getActivity());
	            }

	            @Override
	            public void onItemLongClick(ArrayList<Album> albums, Integer position) {


	            }
	        });
	    }
	    /**
	     * Used once the system no longer offers a rationale. The action opens this app's details
	     * page in system settings.
	     */
	    private void showSettingsSnackbar() {

	        Snackbar snackbar = Snackbar.make(anchorView, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE);
	        snackbar.setAction(getString(R.string.permission_settings), new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // The URI scheme comes from a string resource and the scheme-specific part is
	                // this package's name.
	                Uri packageUri = Uri.fromParts(PhotoFragment.this.getString(R.string.permission_package), mActivity.getPackageName(), null);
	                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
	                // NO_HISTORY keeps the settings screen out of the back stack once the user
	                // leaves it.
	                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	                startActivity(intent);
	            }
	        });
	        snackbar.show();
	    }

	    private void showPermissionRationale() {

	        Snackbar snackbar = Snackbar.make(anchorView, getString(R.string.permission_info),  Snackbar.LENGTH_INDEFINITE);
	        snackbar.setAction(getString(R.string.permission_ok), new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                // Asks again with the same request code, so the answer goes back through
	                // onRequestPermissionsResult.
	                requestStoragePermission();
	            }
	        });
	        snackbar.show();
	    }

	    /**
	     * The listener is handed to every SortDialog built here, and its onAlbumsLoaded rebuilds
	     * the grid.
	     */
	    private void initAlbumsListener() {
	        albumsListener = new AlbumsLoadedListener();
	    }

	    private void reloadAlbums() {
	        startLoadThread(new LoadAlbumsRunnable());
	    }



		
		/**
		 * Only finds views and wires the toolbar. Loading starts later, after onResume's
		 * permission request is granted.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View view = inflater.inflate(R.layout.fragment_photo, container, false);
			
			anchorView=view.findViewById(R.id.layout_album_select);
	        // Loads the typeface from the app's assets for every dialog and hint text built here.
	        typeface=Typeface.createFromAsset(mActivity.getAssets(),"fonts/Cairo-SemiBold.ttf");
	        // Resets the select-all icon to its unchecked state, matching allSelected starting out
	        // false.
	        MainActivity.btnSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_white_24dp));

	        emptyLayout =view.findViewById(R.id.hintMainPhotoLayout);
	        errorText = view.findViewById(R.id.text_view_error);
	        errorText.setVisibility(View.INVISIBLE);
	        loader = view.findViewById(R.id.loader);
	        gridView =  view.findViewById(R.id.grid_view_album_select);

	        showMainToolbarActions();

	        initAlbumsListener();

	        // Setting these listeners replaces whatever the static MainActivity buttons did
	        // before, so this fragment owns them from now on.
	        MainActivity.btnSortAlbum.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

					// The dialog gets the current shared list, which stays null until the first
					// load completes.
					new SortDialog(mActivity, albums, albumsListener).show();
	            }
	        });

	        MainActivity.btnSelectAll.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {

	                // The icon always shows the action the next tap will perform.
	                if (allSelected) {
	                    deselectAll();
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

	                		// Opens the dialog that names the folder the new album will use.
	                		showAddAlbumDialog();
	            }
	        });
		// Applies the asset typeface to the empty-state hint text.
		TextView textTitle = (TextView) view.findViewById(R.id.txtHintText);
		textTitle.setTypeface(typeface);

		return view;
		}

	/**
	 * For request 111 with RESULT_OK, the path held in cameraImageUri is registered in the media
	 * store. Without a URI, a toast reports the failure.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
			if(cameraImageUri!=null){
			Log.e("FragmentPhoto", "onActivityResult: "+cameraImageUri.getPath() );
			insertImageIntoMediaStore(cameraImageUri.getPath());}
			else
			Toast.makeText(mActivity, "Error while capturing Image", Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Requests permission on every resume. When both permissions are already granted, the result
	 * still comes back through onRequestPermissionsResult, which re-registers the observer after
	 * each onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		requestStoragePermission();
	}

	/**
	 * When the system still allows a rationale for the storage permission, the snackbar that
	 * retries the request is shown. Otherwise the snackbar pointing to settings is shown.
	 */
	private void checkPermissionRationale(){
		if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			showPermissionRationale();
		}
		else
			showSettingsSnackbar();
	}

	/**
	 * The loader is joined before the handler is dropped, so no scan can still be posting to it.
	 * removeCallbacksAndMessages(null) then discards any queued 1001, 2001, 2002 or 2005 messages.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (mediaObserver != null) {

			stopLoadThread();
			mActivity.getContentResolver().unregisterContentObserver(mediaObserver);
			// Clearing the field lets the next registerMediaObserver build a new handler and
			// observer.
			mediaObserver = null;
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}

	}

	/**
	 * Only the first result, which is write access, is checked. An empty result array from a
	 * cancelled request throws, gets logged and returns without any snackbar. A denial or any
	 * other request code falls through to the rationale check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
	    try {
			if (requestCode == 222 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				registerMediaObserver();
				return;
			}
	    }catch (Exception e){
	        Log.e("FragmentPhoto", "onRequestPermissionsResult: "+e );
	        return;
        }
		checkPermissionRationale();

	}


	/**
	 * Drops the list and clears the adapter. The next message 2002 creates a new list because of
	 * its null check.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		albums = null;
		if (adapter != null) {
			adapter.clear();
		}
		gridView.setOnItemClickListener(null);
	}

	/**
	 * Recomputes the image size and column count for the new orientation. This runs only when the
	 * activity handles configuration changes itself.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setGridColumns(newConfig.orientation);
	}

	/**
	 * The home button acts as back. Every other item returns false so other handlers can take it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				mActivity.onBackPressed();
				return true;
		default:
			break;
	}
	return false;
}

	
	  /**
	   * Marks every album selected and refreshes the grid. Unlike deselectAll, it leaves the
	   * toolbar buttons as they are.
	   */
	  private void selectAll(){
	        

	        int count = albums.size();

	        for (int i = 0; i < count; i++) {
	            albums.get(i).selected = true;
	        }

	        allSelected = true;
	        adapter.notifyDataSetChanged();
	    }
	  
	   /**
	    * Moves the album's image files into a sibling folder named newName. For each file moved it
	    * adds a media store row for the new path and deletes the row for the old one.
	    */
	   public class RenameAlbumTask extends AsyncTask<Void, Void, Void> {
			ArrayList<Album> albums = new ArrayList<>();
			int position;
			String newName;
			/**
			 * Created when the task is constructed, using the context field, so the task can only
			 * be built after onAttach.
			 */
			private ProgressDialog progressDialog = new ProgressDialog(context);

			public RenameAlbumTask(ArrayList<Album> albums, Integer position, String newName) {
				this.albums = albums;
				this.position = position;
				this.newName = newName;
			}

			@Override
			protected void onPreExecute() {

				// onPreExecute already runs on the UI thread, so runOnUiThread runs this block
				// right away.
				mActivity.runOnUiThread(new Runnable() {
					//show processing
					@Override
					public void run() {
						progressDialog.setMessage("Loading...");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				});
			}

			@Override
			protected Void doInBackground(Void... params) {

				File inputFolder = new File(albums.get(position).folderPath);
				// The sibling keeps the same parent, so renaming "/sdcard/Pictures/Trip" to
				// "Beach" targets "/sdcard/Pictures/Beach".
				File outputFolder = new File(inputFolder.getParent() + "/" + newName);
				String[] lstFiles = inputFolder.list();
				if (inputFolder != null && lstFiles != null) {
					for (String lstFile : lstFiles) {

						File images = new File(inputFolder + "/" + lstFile);
						File targetFile = new File(outputFolder + "/" + lstFile);
						if (images != null && images.exists()) {

							String fileName = images.getPath().substring(images.getPath().lastIndexOf("/") + 1);

							if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG") || fileName.endsWith(".png") || fileName.endsWith(".PNG") || fileName.endsWith(".gif") || fileName.endsWith(".GIF")) {
								// The target folder is created only once an image is found, so a
								// folder holding no images produces no new folder.
								outputFolder.mkdirs();
								// An unchanged name moves nothing, so its rows stay.
								if (!targetFile.equals(images) && images.renameTo(targetFile)) {
									ContentValues values = new ContentValues();
									// The new row stores the current time as its date taken and a
									// generic image MIME type. The old row is then removed by its
									// exact path.
									values.put("datetaken", System.currentTimeMillis());
									values.put("mime_type", "image/*");
									values.put("_data", targetFile.getPath());
									mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
									mActivity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{images.getPath()});

								}
							}
						}
					}
				}

				// The source folder is removed only when nothing is left in it, so any non-image
				// files keep it in place.
				if (inputFolder.list() != null && inputFolder.list().length == 0) {
					inputFolder.delete();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only the adapter is notified here, and the Album entries themselves are not
				// edited by this task.
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}

		}


		/**
		 * Deletes every entry in the album folder, images and other files alike, along with each
		 * entry's media store row matched by path. It then removes the folder once it is empty.
		 */
		public class DeleteAlbumTask extends AsyncTask<Void, Void, Void> {
			ArrayList<Album> albums = new ArrayList<>();
			int position;
			/**
			 * Like RenameAlbumTask, it builds its progress dialog from context at construction
			 * time.
			 */
			private ProgressDialog progressDialog = new ProgressDialog(context);

			public DeleteAlbumTask(ArrayList<Album> albums, Integer position) {
				this.albums = albums;
				this.position = position;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				mActivity.runOnUiThread(new Runnable() {
					//show processing
					@Override
					public void run() {
						progressDialog.setMessage("Loading...");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}
				});
			}

			@Override
			protected Void doInBackground(Void... params) {

				   File inputFolder = new File(albums.get(position).folderPath);

				try {
		           String[] folderFiles = inputFolder.list();
		            	
		            	 if (inputFolder!= null && folderFiles != null) {
				           
					           for(int i=0; i<folderFiles.length; ++i) {
					               // The path string is built the same way as the File below, so
					               // the row lookup uses the same text as the deleted file.
					               String imageFilePath = inputFolder.getPath() + "/" +  folderFiles[i];
						           
					               File images = new File(inputFolder + "/" +  folderFiles[i]);
								   if (images != null && images.exists()) {
		                  Log.e("FragmentPhoto", "Delete Album Inside Image : " + images.getPath());
		                  images.delete();
		                mActivity.getContentResolver().delete(
		                         MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				                 MediaStore.Images.ImageColumns.DATA + "=?",
		                          new String[]{imageFilePath});

		                  }
					   }
				           // If the listing is null here, the NullPointerException is caught below
				           // and the folder stays in place.
				           if (inputFolder.list().length<=0) {
								inputFolder.delete();
				           }
		             } 
		             }catch (NullPointerException e) { e.printStackTrace(); }
					// These resets run on the background thread, before onPostExecute refreshes
					// the toolbar.
					pendingCount = 0;
					deleting = false;
					allSelected = false;
					
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Restores the normal toolbar and refreshes the grid on the UI thread.
				showMainToolbarActions();
				adapter.notifyDataSetChanged();

				progressDialog.dismiss();
				deleteDialog.dismiss();
				
			}
		}

	    /**
	     * Sets up the grid the same way showAlbumGrid does, but over the list it receives and
	     * without sorting again. The albums field is left as it is.
	     */
	    class AlbumsLoadedListener implements AlbumsLoadedCallback {

	        @Override
	        public void onAlbumsLoaded(ArrayList<Album> albums) {

	            updateEmptyState(albums);
	            adapter = new AlbumAdapter(mActivity, getContext(), albums);
	            gridView.setAdapter(adapter);
	            loader.setVisibility(View.GONE);
	            gridView.setVisibility(View.VISIBLE);

	            // set grid orientation
	            final int orientation = getResources().getConfiguration().orientation;
	            setGridColumns(orientation);

	            adapter.setListener(new AlbumActionListener<ArrayList<Album>, Integer, View>() {

	                @Override
	                public void onItemClick(ArrayList<Album> albums, Integer position) {

								selectedAlbums=new ArrayList<>();
								selectedAlbums=albums;
								Intent intent = new Intent(mActivity, InnerImageSelectActivity.class);
								// Same launch as in showAlbumGrid, with the bucket id, album name
								// and request code 2000.
								intent.putExtra("bucketid", selectedAlbums.get(position).bucketId);
								intent.putExtra("album", selectedAlbums.get(position).name);
								PhotoFragment.this.startActivityForResult(intent, 2000);

	                }

	                @Override
	                public void onMoreClick(ArrayList<Album> albums, Integer position, View anchorView) {

	                    showAlbumMenu(albums, position, anchorView, getActivity());
	                }

	                @Override
	                public void onItemLongClick(ArrayList<Album> albums, Integer position) {


	                }
	            });
	        }
	    }

	  /**
	   * Resolves the path to an absolute one and returns its parent directory. For example,
	   * "/storage/emulated/0/DCIM/a.jpg" gives "/storage/emulated/0/DCIM". A path with no parent
	   * gives null.
	   */
	  public String getParentPath(String path) {
	        File file = new File(path);
	        return file.getAbsoluteFile().getParent();
	    }

	/**
	 * Read in onActivityResult for request 111.
	 */
	private Uri cameraImageUri;

	/**
	 * Inserts one row for the file path, using the current time as date taken and a JPEG MIME
	 * type.
	 */
	public void insertImageIntoMediaStore(String path) {

			ContentValues values = new ContentValues();
			long now = System.currentTimeMillis();
			values.put(MediaStore.Images.Media.DATE_TAKEN, now);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
			values.put("_data", path);
			mActivity.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		}

	    /**
	     * Returns every image path in the bucket, in the provider's order. A bucket with no rows
	     * gives an empty list.
	     */
	    public ArrayList<String> getAlbumImagePaths(String bucketId) {

	        ArrayList<String> albumImagePaths = new ArrayList<>();
	        Cursor cursor = mActivity.getContentResolver().query(
	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},

	                MediaStore.Images.Media.BUCKET_ID + " = ?",
	                new String[]{bucketId},
	                null
	        );

	        // moveToFirst returns false on an empty cursor, so the loop is skipped and the list
	        // stays empty.
	        if (cursor.moveToFirst()) {

	            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

	            do {
	                // full path of the image
	                String imageFullPath = cursor.getString(pathIndex);

	                // image name from full path
	                String imageName = new File(imageFullPath).getName();

	                albumImagePaths.add(imageFullPath);

	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return albumImagePaths;
	    }

		/**
		 * Builds "<external storage>/<name>/" from the typed name and hands it to
		 * AllImageActivity. The folder itself is not created here.
		 */
		public void showAddAlbumDialog() {
			final Dialog dialog = new Dialog(mActivity, R.style.ThemeWithCorners);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView( R.layout.custom_dialog);
			dialog.setCancelable(true);
			TextView title = (TextView)dialog.findViewById( R.id.txtTitle);
			title.setText("Add Photo Album");
			title.setTypeface(typeface);
			final EditText input = (EditText)dialog.findViewById(R.id.edit1);
			input.setTypeface(typeface);
			Button ok = (Button)dialog.findViewById( R.id.btnDoneAlbum);
			ok.setTypeface(typeface);
			 ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
			
				// The name is used untrimmed, so any non-empty text passes, even text made only of
				// spaces.
				if( input.getText().toString().length() > 0){
					String filename = Environment.getExternalStorageDirectory() + File.separator +input.getText().toString()+"/"; //folder name
							Intent intent = new Intent(mActivity,AllImageActivity.class);
							intent.putExtra("albumPath", filename);
							PhotoFragment.this.startActivity(intent);

					
					dialog.dismiss();
				}
				}
			});
			 Button cancel = (Button)dialog.findViewById( R.id.btnCancelAlbum);
			 cancel.setTypeface(this.typeface);
			 cancel.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 dialog.dismiss();
				 }
			 });
			 dialog.show();
		}

    /**
     * Request code 222 is the one onRequestPermissionsResult checks. Result index 0 there is the
     * write permission, because it is listed first.
     */
    public void requestStoragePermission() {
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},222);
    }
}
