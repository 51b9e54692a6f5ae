/*
 * Runs the app's main screen: a full-screen activity with a toolbar, a navigation drawer and a
 * content frame that starts with the gallery fragment. onCreate starts mobile ads and preloads an
 * interstitial through a static AdManager, and the PIN screen later reads that static to show the
 * ad. Drawer choices either swap the fragment in the content frame or hand off to other
 * activities, the store, a share chooser or an email intent. Toolbar views and the application
 * context sit in static fields so other classes can reach them. The "isLockStatus" preference
 * decides whether a password change goes through the security question screen first.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads.AdManager;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.GalleryFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.CustomTypefaceSpan;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Toolbar views are static so other classes can change them; each onCreate overwrites them
     * with the newest instance's views, and they stay null until this activity has been created
     * once.
     */
    public static ImageView btnSelectAll;
    public static ImageView btnSortAlbum;
    /**
     * Application context saved in onCreate; sendFeedback reads the package info through it.
     */
    public static Context appContext;
    public static Toolbar toolbar;
    DrawerLayout drawerLayout;
    ImageView openDrawerButton;
    private Typeface typeface;
    private PreferenceHelper lockPreferences;
    public static ImageView btnAddAlbum;
    public static TextView titleText;
    private ProgressDialog progressDialog;
    /**
     * Created and loaded in onCreate; PinLock reads this static and shows the interstitial only
     * when it is non-null.
     */
    public static AdManager adManager;

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The completion callback is empty, so nothing waits for initialization; the interstitial
        // load below starts right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adManager = new AdManager(MainActivity.this);
        adManager.loadInterstitial();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Recover file..");
        this.progressDialog.setCancelable(false);
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/Cairo-SemiBold.ttf");
        appContext = getApplicationContext();
        this.lockPreferences = new PreferenceHelper(getApplicationContext());
        toolbar = findViewById(R.id.drawerToolbar);
        setSupportActionBar(toolbar);
        // Any nonzero lock status is rewritten as 1, so later checks only see 0 (no PIN set yet)
        // or 1; a missing key reads as the default 0 and is not written.
        if (this.lockPreferences.getInt("isLockStatus", 0) != 0) {
            this.lockPreferences.putInt("isLockStatus", 1);
        }
        titleText = toolbar.findViewById(R.id.tootbatTitle);
        titleText.setText("Gallery Locker");
        titleText.setTypeface(this.typeface);
        this.openDrawerButton = toolbar.findViewById(R.id.opendrawer);
        btnAddAlbum = toolbar.findViewById(R.id.btnAddAlbum);
        btnSortAlbum = toolbar.findViewById(R.id.btnSortAlbum);
        btnSelectAll = toolbar.findViewById(R.id.btnSelectAll);
        // Only a fresh start adds the gallery fragment; after recreation the fragment manager
        // restores the one already in flContent, so adding it here again would stack a second
        // copy.
        if (savedInstanceState == null) {
            Fragment fragment = null;
            try {
                // Built by reflection through the fragment's public no-argument constructor, then
                // swapped into flContent below.
                fragment = (Fragment) GalleryFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.flContent, fragment);
            beginTransaction.commit();
        }
        this.drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        setMenuFont(navigationView.getMenu());
        // The toolbar's own drawer button opens the drawer from the start edge.
        this.openDrawerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.this.drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    public void onClick(View v) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main2, menu);
        return true;
    }

    /**
     * The sort item is consumed with no action; every other item falls through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            titleText.setText("Gallery");
            replaceFragment(null, GalleryFragment.class);
        } else if (id == R.id.nav_changepassword) {
            Intent intent;
            // Status 0 means no PIN has been set yet, so the security question screen comes first;
            // status 1 goes straight to changing the existing password.
            if (this.lockPreferences.getInt("isLockStatus", 0) == 0) {
                intent = new Intent(this, SecurityQuetion.class);
            } else {
                intent = new Intent(this, ChangePassword.class);
            }
            startActivity(intent);
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_rate) {
            rateApp();
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_share) {
            shareApp();
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_feedback) {
            sendFeedback();
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_exit) {
            // Unlike the other items, exit does not close the drawer here; the dialog opens on top
            // of it.
            showExitDialog();
        }
        // Always true, so the tapped item is shown as selected in the navigation view.
        return true;
    }

    /**
     * The incoming fragment argument is ignored and replaced by a new instance of fragmentClass
     * from its no-argument constructor; that instance replaces whatever is in flContent, and the
     * drawer is closed afterwards.
     */
    private void replaceFragment(Fragment invisibleCallFragment, Class fragmentClass) {
        try {
            invisibleCallFragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.flContent, invisibleCallFragment);
        beginTransaction.commit();
        this.drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void setMenuFont(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Cairo-SemiBold.ttf");
            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            // The span runs from 0 to the title length, so the whole item title is drawn in the
            // asset font.
            mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), 12);
            mi.setTitle(mNewTitle);
        }
    }

    private void showExitDialog() {
        // Built fresh on each call from exit_app_dialog with the rounded-corner theme; being
        // cancelable, it also closes on back or an outside tap.
        final Dialog exitDialog = new Dialog(this, R.style.ThemeWithCorners);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_app_dialog);
        exitDialog.setCancelable(true);
        ((TextView) exitDialog.findViewById(R.id.txtTitle)).setTypeface(this.typeface);
        ((TextView) exitDialog.findViewById(R.id.exithint1)).setTypeface(this.typeface);
        Button btnExit = (Button) exitDialog.findViewById(R.id.btnexitapp);
        btnExit.setTypeface(this.typeface);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same normalization as in onCreate, so the stored lock status is 0 or 1 when the
                // app is left.
                if (MainActivity.this.lockPreferences.getInt("isLockStatus", 0) != 0) {
                    MainActivity.this.lockPreferences.putInt("isLockStatus", 1);
                }
                MainActivity.this.finish();
                exitDialog.dismiss();
            }
        });
        Button btncancel = (Button) exitDialog.findViewById(R.id.btncancelexit);
        btncancel.setTypeface(this.typeface);
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    /**
     * Back never finishes the activity directly: an open drawer is closed first, otherwise the
     * exit dialog asks for confirmation.
     */
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
        }
    }

    public void rateApp() {
        try {
            // The market: scheme opens the store app; if no activity handles it, the
            // ActivityNotFoundException branch opens the store's web page instead.
            Intent rateIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    protected void sendFeedback() {
        Intent i = new Intent("android.intent.action.SEND");
        i.setType("text/html");
        String name = null;
        // Scans the activities that accept a text/html SEND intent and keeps the class name from
        // the Gmail package, stopping at the first non-empty one.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(i, 0)) {
            if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                name = info.activityInfo.name;
                if (name != null && !name.isEmpty()) {
                    break;
                }
            }
        }
        // The body is built as emailbody1, then the Android release string, then emailbody2, then
        // the app's version name, then emailbody3.
        String mobiledata = "" + Build.VERSION.RELEASE;
        PackageInfo pInfo = null;
        try {
            pInfo = appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String[] emails = new String[]{getResources().getString(R.string.to_emai)};
        // setData clears the type set above, so the text/html type only served the activity query;
        // the recipient list comes from the to_emai string resource.
        i.setData(Uri.parse("mailto:"));
        // Without Gmail installed there is no class name to target
        if (name != null) {
            i.setClassName("com.google.android.gm", name);
        }
        i.putExtra("android.intent.extra.EMAIL", emails);
        i.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.email_subject));
        i.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.emailbody1) + mobiledata + getResources().getString(R.string.emailbody2) + pInfo.versionName + getResources().getString(R.string.emailbody3));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_client_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the share_text resource plus the app's store web link through a system chooser; any
     * failure is only printed.
     */
    public void shareApp() {
        try {
            String shareBody = getResources().getString(R.string.share_text);
            Intent sharingIntent = new Intent();
            sharingIntent.setAction("android.intent.action.SEND");
            sharingIntent.putExtra("android.intent.extra.TEXT", shareBody + " : " + ("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en"));
            sharingIntent.putExtra("android.intent.extra.SUBJECT", "Gallery Locker");
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share this via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
