/*
 * Full-screen viewer for one video out of a list, where swipes move between items and taps cycle
 * through play, pause and resume. onCreate reads the start index and count from the Intent, then
 * loadCurrentMedia takes the path from one of three static lists chosen by activityName, shows a
 * Glide thumbnail and resets playback state. A SwipeTouchListener on the ImageSwitcher turns
 * flings into index changes and taps into the play cycle. That cycle shares position,
 * savedPosition and isVideoPlaying with the completion, pause and resume callbacks. Toolbar
 * buttons share the file, show its details or hand it to other apps.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.HideVideoFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.FileUtils;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.UrlUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoEditor extends BaseActivity
        implements View.OnClickListener {
    private ImageView backButton;
    private Typeface typeface;
    private ImageSwitcher imageSwitcher;
    private String imagePath;
    private Toolbar toolbar;
    /**
     * Read only as the request code of the chooser started in setAsWallpaper.
     */
    private int rotationAngle = 90;
    private TextView counterText;
    private ImageView shareButton;
    private ImageView effectButton;

    private ImageView slideShowButton;
    private ImageView editButton;
    private ImageView detailsButton;

    private LinearLayout controlsLayout;

    /**
     * Taken from the "activityname" extra. loadCurrentMedia compares it with three screen names to
     * pick the source list.
     */
    private String activityName="null";
    /**
     * position is the zero-based index into the source list, and currentIndex is the one-based
     * number shown in the counter. Every change moves both together, so currentIndex stays
     * position + 1.
     */
    private int position = 1;
    private int totalCount = 0;
    private int currentIndex = 1;
    /**
     * Playback offset in milliseconds where a tap paused the video. It is reset to 0 on
     * completion, on a fresh start and whenever a new item loads.
     */
    private int savedPosition;

    private VideoView videoView;
    private RelativeLayout surfaceLayout;
    private ImageView playButton;
    private ImageView thumbnailView;
    /**
     * Becomes true once playback starts and stays true while a tap has it paused, so the next tap
     * resumes instead of restarting. loadCurrentMedia sets it back to false.
     */
    private boolean isVideoPlaying = false;
    MediaController mediaController;

    /**
     * Plays the path from its start and updates the counter. showVideoMode then hides the toolbar
     * and controls for full-screen playback.
     */
    private void playVideo(String str) {
        videoView.setVisibility(View.VISIBLE);
        MediaController mediaController = new MediaController(this);
        mediaController.setAlwaysDrawnWithCacheEnabled(true);
        mediaController.setAnchorView(videoView);
        mediaController.requestFocus();
        counterText.setText(this.currentIndex + "/" + this.totalCount);
        videoView.setVideoPath(str);
        videoView.start();
        showVideoMode();
    }

    /**
     * Must run before anything touches counterText or the bottom controls. The effect and
     * slideshow buttons are hidden here, so this screen offers only share, edit and details.
     */
    private void bindViews(){
        counterText = findViewById(R.id.txtCurrentImageNo);
        shareButton = findViewById(R.id.btnShareImage);
        playButton = findViewById(R.id.imgPlay);
        thumbnailView = findViewById(R.id.videothumb);
        effectButton = findViewById(R.id.btnImageEffect);
        effectButton.setVisibility(View.GONE);
        slideShowButton = findViewById(R.id.btnSlideShow);
        slideShowButton.setVisibility(View.GONE);
        editButton = findViewById(R.id.btnEditImnage);
        detailsButton = findViewById(R.id.btnImageDetails);
        controlsLayout = findViewById(R.id.linearLayout2);

        shareButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        slideShowButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        controlsLayout.setOnClickListener(this);
    }

    /**
     * The play button is hidden here, so the pause icon set on it is only seen if another path
     * makes it visible.
     */
    private void showVideoMode() {
        playButton.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.INVISIBLE);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_pause));
        videoView.setVisibility(View.VISIBLE);

        toolbar.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);

        this.isVideoPlaying = true;
    }

    /**
     * Swaps the video for the still frame and play icon. It leaves isVideoPlaying, the toolbar and
     * the controls as they are.
     */
    private void showThumbnailMode() {
        videoView.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_play));
    }

    /**
     * Sends an ATTACH_DATA intent for the file through a chooser, and any exception is only
     * printed.
     */
    private void setAsWallpaper(){
        try {
            File file = new File(this.imagePath);
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            Uri fromFile = Uri.fromFile(file);
            intent.setDataAndType(fromFile, "image/*");
            intent.putExtra("jpg", "image/*");
            int i = this.rotationAngle;
            startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as)), i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a size already in kilobytes. Up to 1024 it is shown as KB with two decimals, e.g. 500
     * gives "500.00 KB". Above that it is divided by 1024, e.g. 3417 gives 3.3369, which becomes
     * "3.34 MB".
     */
    public String formatFileSize(int i) {
        String str;
        double d = (double) i;
        Double.isNaN(d);
        double d2 = d / 1024.0d;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (d2 <= 1.0d) {
            StringBuilder sb = new StringBuilder();
            sb.append(decimalFormat.format((long) i));
            sb.append(" KB");
            str = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(decimalFormat.format(d2));
            sb2.append(" MB");
            str = sb2.toString();
        }
        return str;
    }

    /**
     * Only these four ids react, and any other clicked view falls through to the default and does
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnImageDetails:
                showImageDetails();
                return;
            case R.id.btnSetWallpaper:
                setAsWallpaper();
                return;
            case R.id.btnShareImage:
                shareMedia();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle bundle) {
        // The fullscreen flag is set before the content view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.video_editor);

        if (MainActivity.adManager != null) {
            MainActivity.adManager.showInterstitial();
        }

        this.toolbar = findViewById(R.id.my_toolbar);
        this.backButton = this.toolbar.findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);
        setSupportActionBar(this.toolbar);
        // Kept for the details dialog built in showImageDetails.
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/Cairo-SemiBold.ttf");
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Runs before the extras are read, because counterText is written just below.
        bindViews();
        this.imagePath = intent.getStringExtra("imagePath");
        this.totalCount = intent.getIntExtra("totalimage", 0);
        this.position = intent.getIntExtra("currenrtPosition", 0);
        intent.getStringExtra("arrayType");
        this.activityName = intent.getStringExtra("activityname");
        // Converts the zero-based start position from the Intent into the one-based counter value,
        // e.g. position 2 of 5 shows "3/5".
        this.currentIndex = this.position +1;
        this.counterText.setText(this.currentIndex + "/" + this.totalCount);
        this.imageSwitcher = findViewById(R.id.imageSwitcher);

        // videoView and surfaceLayout must be bound before loadCurrentMedia, which pauses the
        // video and sizes it against the surface layout.
        this.videoView = (VideoView) findViewById(R.id.videoview);
        this.surfaceLayout = (RelativeLayout) findViewById(R.id.layout_surface_view);
        this.mediaController = new MediaController(this);
        this.videoView.setMediaController(mediaController);
        loadCurrentMedia();
        loadAd((AdView) findViewById(R.id.adView));
        // When playback ends, the thumbnail and play icon return and the offset resets.
        // isVideoPlaying stays true, so the next tap seeks to 0 and plays again.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoEditor.this.showThumbnailMode();
                VideoEditor.this.savedPosition = 0;
            }
        });

        // Touches on the image switcher drive navigation and playback. The base listener's hooks
        // only log, so behaviour comes from these overrides.
        this.imageSwitcher.setOnTouchListener(new SwipeTouchListener(this) {
            public void onTap() {
                super.onTap();
                // Three cases: nothing started yet, so play from the start; currently playing, so
                // pause and show the frame at the pause point; otherwise paused or finished, so
                // resume from savedPosition.
                if (!VideoEditor.this.isVideoPlaying) {
                    VideoEditor.this.savedPosition = 0;
                    VideoEditor.this.playVideo(VideoEditor.this.imagePath);
                } else if (VideoEditor.this.videoView.isPlaying()) {
                    VideoEditor.this.savedPosition = VideoEditor.this.videoView.getCurrentPosition();
                    // Grabs the nearest sync frame at the pause point to show as a still while
                    // paused. If the file cannot be read, the exception is only logged and the
                    // pause still happens.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(imagePath);
                        // playback position is in milliseconds, frame time in microseconds
                        thumbnailView.setImageBitmap(mediaMetadataRetriever.getFrameAtTime((long) (savedPosition / 1000.0 * 1000000.0), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        mediaMetadataRetriever.release();

                        Log.e("ImageEditor", "onClick: ");
                    } catch (Exception e) {
                        Log.i("ImageEditor", "MediaMetadataRetriever got exception:" + e);
                    }
                    videoView.pause();

                    // Left true so the next tap takes the resume branch rather than restarting.
                    // The toolbar and controls come back while paused.
                    VideoEditor.this.isVideoPlaying = true;
                    videoView.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.VISIBLE);
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_play));
                    toolbar.setVisibility(View.VISIBLE);
                    controlsLayout.setVisibility(View.VISIBLE);
                } else {
                    // Resumes from the stored offset. After completion that offset is 0, so
                    // playback starts over.
                    VideoEditor.this.videoView.seekTo(VideoEditor.this.savedPosition);
                    VideoEditor.this.videoView.start();
                    showVideoMode();
                }
            }

            public void onDoubleTap() {
                super.onDoubleTap();
            }

            public void onLongPress() {
                super.onLongPress();
            }

            // Moves to the next item unless already at the last one. With totalCount 5, position 4
            // stops here, while position 3 moves to 4 and the counter shows "5/5".
            public void onSwipeLeft() {
                super.onSwipeLeft();
                if (VideoEditor.this.position >= VideoEditor.this.totalCount - 1) {
                    return;
                }
                VideoEditor.this.position++;
                VideoEditor.this.currentIndex++;
                VideoEditor.this.loadCurrentMedia();
            }

            // Moves to the previous item unless already at index 0.
            public void onSwipeRight() {
                super.onSwipeRight();
                if (VideoEditor.this.position < 1) {
                    return;
                }
                VideoEditor.this.position--;
                VideoEditor.this.currentIndex--;
                VideoEditor.this.loadCurrentMedia();
            }

            public void onSwipeDown() {
                super.onSwipeDown();
            }

            public void onSwipeUp() {
                super.onSwipeUp();
            }

        });
    }

    /**
     * Pausing while the activity leaves the foreground keeps audio from continuing behind other
     * screens.
     */
    protected void onPause() {
        super.onPause();
        VideoView videoView = this.videoView;
        if (videoView != null) {
            videoView.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        VideoView videoView = this.videoView;
        // Resuming reloads the path and starts from the beginning, not from savedPosition. A video
        // paused by a tap (its view hidden behind the still frame) stays paused.
        if (videoView != null && this.isVideoPlaying && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVideoPath(this.imagePath);
            this.videoView.start();
        }
    }

    /**
     * Builds a dialog with the file's name, path, size and last-modified date. If the file does
     * not exist, the text views keep their layout defaults.
     */
    public void showImageDetails() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.image_detail_dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setTypeface(this.typeface);
        TextView nameText = (TextView) dialog.findViewById(R.id.txtImageName);
        nameText.setTypeface(this.typeface);
        TextView pathText = (TextView) dialog.findViewById(R.id.txtImagePath);
        pathText.setTypeface(this.typeface);
        TextView sizeText = (TextView) dialog.findViewById(R.id.txtImageSize);
        sizeText.setTypeface(this.typeface);
        TextView dateText = (TextView) dialog.findViewById(R.id.txtImageDate);
        dateText.setTypeface(this.typeface);
        TextView btnClose = (TextView) dialog.findViewById(R.id.btnCloseDialog);
        btnClose.setTypeface(this.typeface);
        try {
            File file = new File(this.imagePath);
            if (file.exists()) {
                Date date = new Date(file.lastModified());
                // Bytes are divided down to whole kilobytes before formatting. For example,
                // 3,500,000 bytes becomes 3417 KB, shown as "3.34 MB".
                int length = (int) (file.length() / 1024);
                String lastPathSegment = UrlUtils.getLastPathSegment(this.imagePath);
                nameText.setText(lastPathSegment);

                pathText.setText(this.imagePath);
                sizeText.setText(formatFileSize(length));
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                sb2.append(date);
                dateText.setText(sb2.toString());
                StringBuilder sb3 = new StringBuilder();
                sb3.append("date: ");
                sb3.append(date);
                Log.e("ImageEditor", sb3.toString());
                Log.e("ImageEditor", "length: " + length);
                Log.e("ImageEditor", "filename: " + lastPathSegment);
                Log.e("ImageEditor", "imagePath: " + this.imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Prepares the item at position: it stops any running video, clears savedPosition and
     * isVideoPlaying, reads the path from the list chosen by activityName, and shows a thumbnail
     * for recognised video extensions. Both swipes and onCreate call it.
     */
    public void loadCurrentMedia() {
        this.savedPosition = 0;
        VideoView videoView = this.videoView;
        // The video is hidden only if it is actually playing. A paused video keeps its current
        // visibility until showThumbnailMode runs below.
        if (videoView != null && videoView.isPlaying()) {
            this.videoView.pause();
            this.videoView.setVisibility(View.GONE);
        }

        String str = null;
        this.isVideoPlaying = false;
        ArrayList<MediaItem> mediaList;
        // Each source is a static list owned by another screen, and position indexes into it. The
        // list must still hold the item at position when this runs.
        if (this.activityName.equals("InnerImageSelectActivity")) {
            mediaList = InnerImageSelectActivity.selectedImages;
            this.imagePath = mediaList.get(this.position).path;
            str = FileUtils.getExtension(this.imagePath);
        } else if (this.activityName.equals("InnerVideoSelectActivity")) {
            mediaList = InnerVideoSelectActivity.selectedVideos;
            this.imagePath = mediaList.get(this.position).path;
            str = FileUtils.getExtension(this.imagePath);
        }else  if (this.activityName.equals("HideVideoFragment")) {
            mediaList = HideVideoFragment.clickedVideos;
            this.imagePath = mediaList.get(this.position).path;
            str = FileUtils.getExtension(this.imagePath);
        }



        // Only these six extension spellings, in exact lower or upper case, get a thumbnail and
        // the play-button state. Any other extension leaves the views as they were.
        if (str.endsWith("mp4") || str.endsWith("MP4") ||
                str.endsWith("3gp") || str.endsWith("3GP") ||
                str.endsWith("mkv") || str.endsWith("MKV")) {
            DrawableTypeRequest<String> request = Glide.with(getApplicationContext()).load(this.imagePath);
            request.placeholder(R.color.black);
            request.centerCrop();
            request.into(this.thumbnailView);
            this.isVideoPlaying = false;
            showThumbnailMode();
        }
        counterText.setText(this.currentIndex + "/" + this.totalCount);

        // Registered again on each load, which replaces the previous listener. It fits each
        // prepared video into surfaceLayout.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // adjust the size of the video
                // so it fits on the screen
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                int screenWidth = surfaceLayout.getWidth();
                int screenHeight = surfaceLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                // Example: a 1920x1080 video has ratio 1.78, and a 1080x1920 surface has 0.56. The
                // video is wider, so it gets width 1080 and height 1080 / 1.78 = 607.
                if (videoProportion > screenProportion)
                {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                }
                else
                {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
            }
        });

    }

    public void shareMedia(){
        File file = new File(this.imagePath);
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(
                        this,
                        "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider",
                        file
                );
                intent.putExtra("android.intent.extra.SUBJECT", "Image");
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
            } else {
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.imagePath)));
            }
            startActivity(Intent.createChooser(intent, "Share image by..."));
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns raw touches into swipe, tap, double-tap and long-press hooks through a
     * GestureDetector. Subclasses override the hooks, and the defaults only log.
     */
    public class SwipeTouchListener implements View.OnTouchListener {
        private GestureDetector gestureDetector;

        private final class GestureCallbacks extends GestureDetector.SimpleOnGestureListener {
            private GestureCallbacks() {
            }

            /**
             * Returning true claims the gesture at ACTION_DOWN. Without it, the detector would
             * never see the later events needed for flings and taps.
             */
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            /**
             * The larger axis of movement decides between a horizontal and a vertical swipe. That
             * axis must exceed 80 px of travel and 400 px/s of speed. Example: dx = -150, dy = 20,
             * vx = -900 gives onSwipeLeft, while dx = 60 gives nothing.
             */
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                try {
                    float y = motionEvent2.getY() - motionEvent.getY();
                    float x = motionEvent2.getX() - motionEvent.getX();
                    if (Math.abs(x) > Math.abs(y)) {
                        if (Math.abs(x) > 80.0f && Math.abs(velocityX) > 400.0f) {
                            if (x > 0.0f) {
                                SwipeTouchListener.this.onSwipeRight();
                            } else {
                                SwipeTouchListener.this.onSwipeLeft();
                            }
                        }
                    } else if (Math.abs(y) > 80.0f && Math.abs(velocityY) > 400.0f) {
                        if (y > 0.0f) {
                            SwipeTouchListener.this.onSwipeDown();
                        } else {
                            SwipeTouchListener.this.onSwipeUp();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            /**
             * onSingleTapUp also fires for the first tap of a double tap, so a double tap also
             * triggers onTap.
             */
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                SwipeTouchListener.this.onTap();
                return super.onSingleTapUp(motionEvent);
            }

            public boolean onDoubleTap(MotionEvent motionEvent) {
                SwipeTouchListener.this.onDoubleTap();
                return super.onDoubleTap(motionEvent);
            }

            public void onLongPress(MotionEvent motionEvent) {
                SwipeTouchListener.this.onLongPress();
                super.onLongPress(motionEvent);
            }
        }

        public SwipeTouchListener(Context context) {
            this.gestureDetector = new GestureDetector(context, new GestureCallbacks());
        }

        /**
         * Returns the detector's result, which is what lets the view keep receiving the rest of a
         * gesture after onDown.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return this.gestureDetector.onTouchEvent(motionEvent);
        }

        /**
         * Default hooks only log. The anonymous subclass in VideoEditor.onCreate supplies the real
         * behaviour.
         */
        public void onSwipeRight() {
            Log.e("ImageEditor", "onSwipeRight: ");
        }

        public void onSwipeLeft() {
            Log.e("ImageEditor", "onSwipeLeft: ");
        }

        public void onSwipeUp() {
            Log.e("ImageEditor", "onSwipeUp: ");
        }

        public void onSwipeDown() {
            Log.e("ImageEditor", "onSwipeDown: ");
        }

        public void onTap() {
            Log.e("ImageEditor", "onClick: ");
        }

        public void onDoubleTap() {
            Log.e("ImageEditor", "onDoubleClick: ");
        }

        public void onLongPress() {
            Log.e("ImageEditor", "onLongClick: ");
        }
    }
}
