/*
 * Shows a list of media items in a full-screen swipe pager and acts on the page in view: share,
 * delete, set as wallpaper, show details, pick a page-turn effect, or run a timed slide show.
 * onCreate picks a shared static list by the "activityname" extra and starts the pager at the
 * start-position extra. From then on onPageSelected keeps currentIndex, imagePath and the
 * "n/total" counter in step with the shown page. The button actions read imagePath, so it must
 * name the page in view; deleteImage updates the list, counter and imagePath itself. The slide
 * show runs a Timer whose ticks are posted through a Handler to the main thread, where
 * SlideShowTask turns pages, and taps on the pager first pause and then end it.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads.AdManager;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.HidePhotoFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.model.MediaItem;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.AccordionTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.BackgroundToForegroundTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.CubeInTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.CubeOutTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.DefaultTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.DepthPageTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.DrawerTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.FlipHorizontalTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.FlipVerticalTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.ForegroundToBackgroundTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.RotateDownTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.RotateUpTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.ScaleInOutTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.StackTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.TabletTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.ZoomInTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.ZoomOutSlideTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.transformer.ZoomOutTransformer;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.UrlUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ImageEditor extends BaseActivity implements View.OnClickListener {

    /**
     * Effects in the order the effect dialog lists them. A tapped row's position indexes this
     * list, so its order must match the titles array in showEffectDialog; both hold 18 entries,
     * Default first and Drawer last.
     */
    private static final ArrayList<EffectEntry> ALL = new ArrayList();
    /**
     * The list the pager shows. onCreate points it at another screen's static list rather than
     * building a new one, so the removals in deleteImage change that screen's list too.
     */
    public static ArrayList<MediaItem> images;

    static {
        ALL.add(new EffectEntry(DefaultTransformer.class));
        ALL.add(new EffectEntry(AccordionTransformer.class));
        ALL.add(new EffectEntry(BackgroundToForegroundTransformer.class));
        ALL.add(new EffectEntry(CubeInTransformer.class));
        ALL.add(new EffectEntry(CubeOutTransformer.class));
        ALL.add(new EffectEntry(DepthPageTransformer.class));
        ALL.add(new EffectEntry(FlipHorizontalTransformer.class));
        ALL.add(new EffectEntry(FlipVerticalTransformer.class));
        ALL.add(new EffectEntry(ForegroundToBackgroundTransformer.class));
        ALL.add(new EffectEntry(RotateDownTransformer.class));
        ALL.add(new EffectEntry(RotateUpTransformer.class));
        ALL.add(new EffectEntry(ScaleInOutTransformer.class));
        ALL.add(new EffectEntry(StackTransformer.class));
        ALL.add(new EffectEntry(TabletTransformer.class));
        ALL.add(new EffectEntry(ZoomInTransformer.class));
        ALL.add(new EffectEntry(ZoomOutSlideTransformer.class));
        ALL.add(new EffectEntry(ZoomOutTransformer.class));
        ALL.add(new EffectEntry(DrawerTransformer.class));
    }

    /**
     * Request code passed with the wallpaper chooser in setAsWallpaper.
     */
    private final int SET_INTENT_VALUE = 90;
    private ImageView backButton;
    private ImagePagerAdapter pagerAdapter;
    /**
     * File path of the page in view; share, delete, wallpaper and details all read it, and
     * onPageSelected and deleteImage keep it current.
     */
    private String imagePath;
    private TextView imageCounter;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private ImageView shareButton, setWallpaperButton, slideShowButton, editButton, deleteButton, effectButton, detailsButton;
    private Typeface typeface;
    private VideoView videoView;
    private LinearLayout bottomLayout;
    Handler handler;
    RadioGroup radioGroup;
    /**
     * Replaced in onCreate by the "activityname" extra, which chooses the source list.
     */
    private String activityName = "null";
    /**
     * Set from the start-position extra in onCreate and then raised by one for the counter, so
     * until the first page change it holds a 1-based number; onPageSelected and deleteImage later
     * store the 0-based pager position.
     */
    private int currentIndex = 1;

    /**
     * Lets the user pick the slide interval from five radio buttons; OK stores it in
     * slideIntervalMs and starts the show, while Cancel only dismisses.
     */
    private void showSlideShowDialog() {
        final Dialog dialog = new Dialog(ImageEditor.this,
                R.style.ThemeWithCorners);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.slide_show_dialog);
        dialog.setCancelable(true);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        dialogTitle.setTypeface(typeface);

        radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);

        final RadioButton radioButton1 = (RadioButton) radioGroup.findViewById(R.id.radio1);
        radioButton1.setTypeface(typeface);

        final RadioButton radioButton2 = (RadioButton) radioGroup.findViewById(R.id.radio2);
        radioButton2.setTypeface(typeface);

        final RadioButton radioButton3 = (RadioButton) radioGroup.findViewById(R.id.rado3);
        radioButton3.setTypeface(typeface);

        final RadioButton radioButton4 = (RadioButton) radioGroup.findViewById(R.id.radio4);
        radioButton4.setTypeface(typeface);

        final RadioButton radioButton5 = (RadioButton) radioGroup.findViewById(R.id.radio5);
        radioButton5.setTypeface(typeface);

        Button okButton = (Button) dialog.findViewById(R.id.btnOkSlideShowDailog);
        okButton.setTypeface(typeface);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int radioId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) radioGroup
                        .findViewById(radioId);

                // The interval comes from the checked button's text, so the labels in
                // slide_show_dialog must read exactly "1 Sec." to "5 Sec."; text that matches none
                // keeps the previous interval. For example "3 Sec." gives 3 * 1000 = 3000 ms.
                if (radioButton.getText().equals("1 Sec.")) {
                    slideIntervalMs = 1 * 1000;


                } else if (radioButton.getText().equals("2 Sec.")) {
                    slideIntervalMs = 2 * 1000;
                } else if (radioButton.getText().equals("3 Sec.")) {

                    slideIntervalMs = 3 * 1000;
                } else if (radioButton.getText().equals("4 Sec.")) {
                    slideIntervalMs = 4 * 1000;

                } else if (radioButton.getText().equals("5 Sec.")) {
                    slideIntervalMs = 5 * 1000;
                }

                // The dialog goes first so the show starts on a clear screen; startSlideShow reads
                // the slideIntervalMs set just above.
                dialog.dismiss();
                startSlideShow();

            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.btnCancelSlideShowDialog);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a chooser of apps that accept the image through ATTACH_DATA, such as a wallpaper
     * setter.
     */
    private void setAsWallpaper() {
        Intent intent;
        Intent attachIntent;

        File file = new File(this.imagePath);
        try {
            attachIntent = new Intent("android.intent.action.ATTACH_DATA");
            attachIntent.putExtra("jpg", "image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                attachIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                attachIntent.setDataAndType(FileProvider.getUriForFile(this, "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", file), "image/*");
                intent = Intent.createChooser(attachIntent, getString(R.string.set_as));
            } else {
                attachIntent.setDataAndType(Uri.fromFile(new File(this.imagePath)), "image/*");
                intent = Intent.createChooser(attachIntent, getString(R.string.set_as));
            }
            startActivityForResult(intent, this.SET_INTENT_VALUE);
        } catch (ActivityNotFoundException e) {
            // When no app can take the intent, a toast is shown instead of letting the exception
            // end the screen.
            Toast.makeText(this, "No image found to set as Wallpaper.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Next pager position SlideShowTask moves to; startSlideShow sets it to the page after the one
     * shown.
     */
    int slideIndex = 0;
    /**
     * Set by the first tap during a show; while it is true SlideShowTask ticks return without
     * turning pages.
     */
    boolean slideShowPaused = false;
    /**
     * Timer period in milliseconds. It is read only when startSlideShow schedules the timer, so a
     * change takes effect with the next show.
     */
    public int slideIntervalMs = 1000;
    /**
     * Non-null only while a show is scheduled; stopSlideShow, onBackPressed and the second tap
     * cancel it and set it back to null.
     */
    Timer slideShowTimer;

    /**
     * Starts the show from the page after the current one, with the toolbar and bottom bar hidden.
     */
    private void startSlideShow() {

        try {
            slideShowRunning = true;
            // Without an adapter slideIndex keeps the value it had from the last show.
            if (pagerAdapter != null) {
                slideIndex = viewPager.getCurrentItem() + 1;
            }
            hideChrome();


            // Created here, on the main thread that runs the OK click, so posted runs of
            // SlideShowTask may touch views; TimerTask.run itself runs on the Timer's own
            // background thread.
            handler = new Handler();
            final Runnable r = new SlideShowTask();
            slideShowTimer = new Timer();

            // A delay of 0 makes the first page turn happen at once, then one per period. For
            // example at 2000 ms from page 0, page 1 shows at once and page 2 two seconds later.
            slideShowTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(r);
                }
            }, 0, slideIntervalMs);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread through the handler. Each run moves to slideIndex and then advances
     * it. When slideIndex reaches images.size(), it resets to 0 and stops the show. For example,
     * with 5 images starting on page 2, the ticks show pages 3 and 4, and the next tick stops the
     * show. While a tap has paused the show, the ticks change nothing.
     */
    class SlideShowTask implements Runnable {
        public void run() {
            if (slideShowPaused) return;

            if (slideIndex == images.size()) {
                slideIndex = 0;
                stopSlideShow();
            } else {
                viewPager.setCurrentItem(slideIndex++, true);
            }
        }
    }

    /**
     * True from startSlideShow until stopSlideShow or the second tap; the pager's touch listener
     * uses it to tell a tap during a show from a plain swipe.
     */
    boolean slideShowRunning = false;

    /**
     * Deletes the file at path and its MediaStore row, then drops the page in view from the list
     * and pager.
     */
    private void deleteImage(String path) {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The MediaStore row is matched by its _data column, which holds the file path.
        String selection = "_data = ?";

        String[] selectionArgs = {new File(path).getPath()};

        // Neither the deleted row count nor the result of File.delete is checked, so the page
        // leaves the list even if either step removed nothing.
        contentResolver.delete(uri, selection, selectionArgs);
        new File(path).delete();
        // The shown page leaves the list, the pager and the counter; the page the pager shows next
        // becomes the one share, delete, wallpaper and details act on.
        images.remove(viewPager.getCurrentItem());
        // The counter shows totalImages rather than images.size(), so it is lowered here along
        // with the list.
        totalImages--;
        pagerAdapter.notifyDataSetChanged();
        // An empty list leaves no page to show, and images.get below would throw on it, so the
        // screen closes instead.
        if (images.isEmpty()) {
            finish();
            return;
        }
        currentIndex = viewPager.getCurrentItem();
        imagePath = images.get(currentIndex).path;
        imageCounter.setText((currentIndex + 1) + "/" + totalImages);


    }

    /**
     * Kept so the list's item click can dismiss the dialog that builder.show() returned.
     */
    private AlertDialog effectDialog = null;

    /**
     * Builds a new transformer of the chosen class by reflection, which needs a public no-argument
     * constructor; if that fails the stack trace is printed and the current effect stays in place.
     */
    private void applyEffect(int index) {
        try {
            // Passing true asks the ViewPager to draw its pages in reverse order while this
            // transformer is set.
            viewPager.setPageTransformer(true, ALL.get(index).transformerClass.newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the effects by title; tapping one applies it and closes the dialog.
     */
    private void showEffectDialog() {

        // Kept in the same order as ALL, since applyEffect uses the tapped position as an index
        // into it.
        String titles[] = new String[]{"Default", "Accordion", "BackgroundToForeground",
                "CubeIn", "CubeOut", "DepthPage", "FlipHorizontal",
                "FlipVertical", "ForegroundToBackground", "RotateDown",
                "RotateUp", "ScaleInOut", "Stack", "Tablet", "ZoomIn",
                "ZoomOutSlide", "ZoomOut", "Drawer"
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditor.this,
                R.style.ThemeWithCorners);


        View v = getLayoutInflater().inflate(R.layout.effect_dialog_listview, null);
        builder.setView(v);


        TextView dialogTitle = (TextView) v.findViewById(R.id.txtTitle);
        dialogTitle.setTypeface(typeface);
        ListView listView = (ListView) v.findViewById(R.id.listView1);

        // Every row, recycled ones included, gets the shared typeface, black text and a size of 14
        // sp, set on the view super.getView returns.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, titles) {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView fileName = (TextView) view.findViewById(android.R.id.text1);
                fileName.setTypeface(typeface);
                fileName.setTextColor(getResources().getColor(R.color.black));
                fileName.setTextSize(14);

                return view;
            }
        };

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                applyEffect(position);
                effectDialog.dismiss();

            }
        });


        // show() builds and displays the dialog; the returned instance is stored before any row
        // can be tapped, so the click listener finds it set.
        effectDialog = builder.show();


    }

    /**
     * Finds the counter, video view, bottom bar and action buttons and routes their clicks to
     * onClick.
     */
    private void initViews() {

        imageCounter = (TextView) findViewById(R.id.txtCurrentImageNo);
        shareButton = (ImageView) findViewById(R.id.btnShareImage);
        videoView = (VideoView) findViewById(R.id.videoview);
        deleteButton = (ImageView) findViewById(R.id.btnDeleteImage);
        effectButton = (ImageView) findViewById(R.id.btnImageEffect);
        setWallpaperButton = (ImageView) findViewById(R.id.btnSetWallpaper);
        slideShowButton = (ImageView) findViewById(R.id.btnSlideShow);
        editButton = (ImageView) findViewById(R.id.btnEditImnage);

        detailsButton = (ImageView) findViewById(R.id.btnImageDetails);
        bottomLayout = (LinearLayout) findViewById(R.id.linearLayout2);

        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        setWallpaperButton.setOnClickListener(this);
        slideShowButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

    }

    /**
     * Formats a size given in KB, as showImageDetails passes it: up to 1024 it prints the KB count
     * with two decimals, above that it divides by 1024 and prints MB. For example 500 gives
     * "500.00 KB", 1024 gives "1024.00 KB" and 2048 gives "2.00 MB".
     */
    public String formatSize(int length) {

        double conversionValue = length;
        String suffix = " KB";

        conversionValue /= 1024.0;


        DecimalFormat df = new DecimalFormat("0.00");

        String sResult = df.format(length);

        if (conversionValue > 1) {
            suffix = " MB";
            sResult = df.format(conversionValue);
        }

        return sResult.concat(suffix);
    }


    /**
     * Count shown after the slash in the counter; taken from the "totalimage" extra and lowered by
     * deleteImage.
     */
    private int totalImages = 0;

    @Override
    public void onBackPressed() {
        // super finishes the screen; the timer is cancelled afterwards so no further ticks post
        // page turns to the closing pager.
        super.onBackPressed();

        if (slideShowTimer != null) {
            slideShowTimer.cancel();
            slideShowTimer.purge();
            slideShowTimer = null;
        }
    }

    /**
     * Dispatches the toolbar back button and the action buttons by view id; the back button goes
     * through onBackPressed so a running slide show timer is cancelled as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:


                onBackPressed();

                break;
            case R.id.btnShareImage:
                shareImage();

                break;
            case R.id.btnDeleteImage:
                deleteImage(imagePath);
                break;

            case R.id.btnImageEffect:

                showEffectDialog();


                break;
            case R.id.btnSetWallpaper:
                setAsWallpaper();
                break;

            case R.id.btnSlideShow:
                showSlideShowDialog();
                break;

            case R.id.btnImageDetails:

                showImageDetails();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set on the window before the content view is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_editor);
        // The interstitial is shown only when MainActivity holds an ad manager.
        AdManager adManager = MainActivity.adManager;
        if (adManager != null)
            adManager.showInterstitial();
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // One typeface, loaded once, is used by every dialog and list row on this screen.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Cairo-SemiBold.ttf");

        initViews();

        // Starting path, counter total and 0-based start position from the caller; the keys must
        // match the caller's spelling exactly, including "currenrtPosition".
        imagePath = intent.getStringExtra("imagePath");

        totalImages = intent.getIntExtra("totalimage", 0);
        currentIndex = intent.getIntExtra("currenrtPosition", 0);

        intent.getStringExtra("arrayType");
        activityName = intent.getStringExtra("activityname");

        HashMap<String, String> imageMap = new HashMap<String, String>();


        // Chooses the source list by the caller's name; each branch takes that screen's static
        // list.
        if (activityName.equals("InnerImageSelectActivity")) {
            images = InnerImageSelectActivity.selectedImages;
        } else if (activityName.equals("InnerVideoSelectActivity")) {
            images = InnerVideoSelectActivity.selectedVideos;
        } else if (activityName.equals("HidePhotoFragment")) {
            images = HidePhotoFragment.currentList;
        }
        for (int i = 0; i < images.size(); i++) {
            imageMap.put(images.get(i).name, images.get(i).path);

        }

        // The adapter is handed the list itself, not a copy made here.
        pagerAdapter = new ImagePagerAdapter(getApplicationContext(), images);
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // The jump to the start page happens before the page listener is attached, so the counter
        // is set by hand below. For example start position 4 with 10 images shows "5/10".
        viewPager.setCurrentItem(currentIndex);
        currentIndex++;
        imageCounter.setText(currentIndex + "/" + totalImages);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("ImageEditor", "onPageScrollStateChanged: " + state);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("ImageEditor", "onPageScrolled: " + position);

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("ImageEditor", "onPageSelected: " + position);
                // Keeps the shared state in step with the page in view: currentIndex and imagePath
                // for the actions, and position + 1 over totalImages for the counter.
                currentIndex = position;
                imagePath = images.get(currentIndex).path;
                imageCounter.setText((position + 1) + "/" + totalImages);

            }
        });

        // The same listener object is also stored in the adapter's touchListener field.
        viewPager.setOnTouchListener(pagerAdapter.touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a show is running, the first finger-down pauses it (slideShowPaused stops
                // the pages) and hides the bars. The next finger-down cancels the timer, clears both
                // flags and shows the bars again. Returning false lets the ViewPager still handle
                // the touch as a swipe.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // finger touches the screen

                        if (slideShowRunning) {
                            if (slideShowPaused) {
                                slideShowPaused = false;
                                slideShowRunning = false;
                                showChrome();

                                if (slideShowTimer != null) {
                                    slideShowTimer.cancel();
                                    slideShowTimer.purge();
                                    slideShowTimer = null;
                                }

                            } else {

                                slideShowPaused = true;
                                hideChrome();
                            }
                        }

                        break;
                }
                return false;
            }
        });

        loadAd((AdView) findViewById(R.id.adView));

    }

    /**
     * The video view is paused with the screen here and started again in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Ends the show: cancels and clears the timer, clears slideShowRunning and shows the bars
     * again. With no timer it changes nothing. It leaves slideShowPaused as is; SlideShowTask
     * calls it only when not paused.
     */
    public void stopSlideShow() {
        try {
            if (slideShowTimer != null) {
                slideShowTimer.cancel();
                slideShowTimer.purge();
                slideShowTimer = null;
                slideShowRunning = false;
                showChrome();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the toolbar and bottom bar so the page fills the screen; GONE also gives up their
     * layout space.
     */
    public void hideChrome() {

        toolbar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

    }

    /**
     * Shows name, path, size and last-modified time of the file at imagePath; if the file is
     * missing, the text views keep their layout text.
     */
    public void showImageDetails() {

        final Dialog dialog = new Dialog(ImageEditor.this,
                R.style.ThemeWithCorners);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_detail_dialog);
        dialog.setCancelable(true);

        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setTypeface(typeface);

        TextView imageName = (TextView) dialog.findViewById(R.id.txtImageName);
        imageName.setTypeface(typeface);

        TextView imagePathText = (TextView) dialog.findViewById(R.id.txtImagePath);
        imagePathText.setTypeface(typeface);

        TextView imageSize = (TextView) dialog.findViewById(R.id.txtImageSize);
        imageSize.setTypeface(typeface);

        TextView imageDate = (TextView) dialog.findViewById(R.id.txtImageDate);
        imageDate.setTypeface(typeface);

        TextView btnClose = (TextView) dialog.findViewById(R.id.btnCloseDialog);
        btnClose.setTypeface(typeface);


        try {

            File file = new File(imagePath);


            if (file.exists()) {
                String filename;
                Date lastModDate = new Date(file.lastModified());
                // Integer division truncates to whole KB. For example 1536000 bytes gives 1500,
                // which formatSize shows as "1.46 MB".
                int length = (int) (file.length() / 1024);  // Size in KB

                filename = UrlUtils.getLastPathSegment(imagePath);

                imageName.setText(filename);
                imagePathText.setText(imagePath);
                imageSize.setText("" + formatSize(length));
                // Date.toString gives the time in the device's default time zone.
                imageDate.setText(lastModDate + "");

                Log.e("ImageEditor", "date: " + lastModDate);
                Log.e("ImageEditor", "length: " + length);
                Log.e("ImageEditor", "filename: " + filename);
                Log.e("ImageEditor", "imagePath: " + imagePath);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Opens a share chooser that sends the file at imagePath as an image stream, on Android 7.0
     * and later through the FileProvider content URI with a read grant, as setAsWallpaper does.
     */
    public void shareImage() {
        Intent attachIntent;
        File file = new File(this.imagePath);
        try {
            attachIntent = new Intent("android.intent.action.SEND");
            attachIntent.putExtra("image", "Image");
            attachIntent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                attachIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri imageUri = FileProvider.getUriForFile(this, "com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.provider", file);
                attachIntent.putExtra("android.intent.extra.SUBJECT", "Image");
                attachIntent.putExtra("android.intent.extra.STREAM", imageUri);

            } else {
                attachIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.imagePath)));
            }
            startActivity(Intent.createChooser(attachIntent, "Share image by..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Brings the toolbar and bottom bar back; called when a show stops or when the second tap ends
     * it.
     */
    public void showChrome() {
        toolbar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pairs a transformer class with its simple name; toString returns that name, for example
     * "CubeInTransformer".
     */
    private static final class EffectEntry {

        final String label;
        final Class<? extends ViewPager.PageTransformer> transformerClass;

        public EffectEntry(Class<? extends ViewPager.PageTransformer> transformerClass) {
            this.transformerClass = transformerClass;
            this.label = transformerClass.getSimpleName();
        }

        @Override
        public String toString() {
            return label;
        }
    }

}
