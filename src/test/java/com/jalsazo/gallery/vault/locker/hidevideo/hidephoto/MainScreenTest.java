/*
 * Launches the main screen under Robolectric and checks it: the launcher intent and first layout,
 * tab switching, what each drawer item starts, Rate's fallback, and Back and Exit. The Back and
 * Exit checks include the lock state kept in prefs under "isLockStatus". The drawer helpers press
 * the drawer button and step the slide by hand, and they return the intent a drawer item started.
 * Tests read the screen's static titleText and btnAddAlbum and write the prefs directly. In these
 * tests "isLockStatus" 0 means no PIN, 1 a set PIN to ask, and 2 an opened vault. tearDown undoes
 * the global animation switch the drawer test turns on.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.AppTestSupport.launch;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ChangePassword;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.SecurityQuetion;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.GalleryFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.PhotoFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.PrivateFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.VideoAlbumFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppTestSupport.setUpDevice();
    }

    @After
    public void tearDown() {
        // The switch is process-wide, so later tests would otherwise keep real view animation
        // stepping.
        ShadowView.setUseRealViewAnimations(false);
    }

    /** The manifest's launcher opens full screen with the title, the drawer and the three tabs, Photos shown. */
    @Test
    public void launcherShowsTitleDrawerAndPhotosTab() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher entry, so this checks that
        // MainActivity is that entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppTestSupport.idle();

        // Masks the one bit, since other window flags may be set too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Gallery Locker", MainActivity.titleText.getText().toString());
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        assertEquals("Private", tabs.getTabAt(2).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(shown instanceof PhotoFragment);
    }

    /** Runs the drawer's slide as its frames would (Robolectric draws no frames by itself). */
    private static void slide(MainActivity activity) {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Forty 16 ms frames, 640 ms of clock, each advancing the drawer's scroll, give its slide
        // time to finish.
        for (int i = 0; i < 40; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        AppTestSupport.idle();
    }

    /** Opens the drawer with its button and taps the item; returns the intent it started, if any. */
    private static Intent drawer(MainActivity activity, int item) {
        activity.findViewById(R.id.opendrawer).performClick();
        slide(activity);
        // The item is chosen only once the drawer is fully open, as a user would.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // A second run of frames lets the drawer close after the item acts.
        slide(activity);
        // Null when the item starts nothing, as Home and Exit do.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Fragment shownTab(MainActivity activity, int position) {
        // The fragment returned must also match the tab the layout reports as selected.
        Fragment shown = AppTestSupport.tapTab(activity, position);
        assertEquals(position, ((TabLayout) activity.findViewById(R.id.tab)).getSelectedTabPosition());
        return shown;
    }

    /** Each tab shows its own fragment, Photos again after the others. */
    @Test
    public void tabsShowTheirFragments() {
        MainActivity activity = launch();
        assertTrue(shownTab(activity, 1) instanceof VideoAlbumFragment);
        assertTrue(shownTab(activity, 2) instanceof PrivateFragment);
        assertEquals(View.GONE, MainActivity.btnAddAlbum.getVisibility()); // locked vault: no "+"
        assertTrue(shownTab(activity, 0) instanceof PhotoFragment);
        // Back on Photos, the "+" is shown again.
        assertEquals(View.VISIBLE, MainActivity.btnAddAlbum.getVisibility());
    }

    /** The drawer's items: Home, Change password (before and after a PIN), Rate, Share app, Feedback. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        // Home's new tabs replace the old ones inside the replaced (detached) page, with the open transition. A device
        // steps a view animation only while drawing it, so that exit animation never runs there; Robolectric's own
        // stepping would run it forever. Use the device's way here.
        ShadowView.setUseRealViewAnimations(true);
        MainActivity activity = launch();
        // Kept to prove that Home puts a new GalleryFragment in place, not the same instance.
        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertNull(drawer(activity, R.id.nav_home));
        assertEquals("Gallery", MainActivity.titleText.getText().toString());
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(home instanceof GalleryFragment && home != first);
        // The new gallery page opens on Photos again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof PhotoFragment);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        // With no lock status stored, the item opens SecurityQuetion; commit() writes
        // synchronously, so the next tap already sees 1 and opens ChangePassword.
        assertEquals(SecurityQuetion.class.getName(), drawer(activity, R.id.nav_changepassword).getComponent().getClassName());
        prefs().edit().putInt("isLockStatus", 1).commit();
        assertEquals(ChangePassword.class.getName(), drawer(activity, R.id.nav_changepassword).getComponent().getClassName());

        String pkg = activity.getPackageName();
        // Robolectric lets any intent start here, so the market URI is what Rate starts first.
        assertEquals(Uri.parse("market://details?id=" + pkg), drawer(activity, R.id.nav_rate).getData());

        // Share wraps a text/plain send whose text joins share_text and the store address.
        Intent chooser = drawer(activity, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_text) + " : https://play.google.com/store/apps/details?id="
                + pkg + "&hl=en", share.getStringExtra(Intent.EXTRA_TEXT));

        // Feedback sends to the to_emai address with mailto: data; its body puts the Android
        // release and the literal "1.0" between the three body strings.
        Intent mail = drawer(activity, R.id.nav_feedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.to_emai), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(activity.getString(R.string.emailbody1) + Build.VERSION.RELEASE + activity.getString(R.string.emailbody2)
                + "1.0" + activity.getString(R.string.emailbody3), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** With no store app, Rate opens the store's web address. */
    @Test
    public void rateFallsBackToWebAddressWithoutStore() {
        MainActivity activity = launch();
        // Now nothing resolves the market URI, and only the web address has a registered browser,
        // so Rate can start only that one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // The registered intent must match the one the app builds, ACTION_VIEW with the web URI,
        // for it to resolve.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(Uri.parse(web), drawer(activity, R.id.nav_rate).getData());
    }

    /** Exit asks first; Cancel keeps the app, Exit finishes it and locks an opened vault again; Back closes the drawer. */
    @Test
    public void exitDialogAndBack() {
        // A stored 2 is set back to 1 by the launch; it is written again so Exit has an opened
        // vault to lock.
        prefs().edit().putInt("isLockStatus", 2).commit();
        MainActivity activity = launch();
        assertEquals(1, prefs().getInt("isLockStatus", 0)); // a set PIN is asked again after launch
        prefs().edit().putInt("isLockStatus", 2).commit(); // the vault opened

        activity.findViewById(R.id.opendrawer).performClick();
        slide(activity);
        // With the drawer open, Back only closes it and shows no dialog.
        activity.onBackPressed();
        slide(activity);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());

        // The second Back asks first; Cancel dismisses the dialog and keeps the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btncancelexit).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The Exit item starts nothing and shows the same dialog, whose Exit button finishes and
        // stores 1 again.
        assertNull(drawer(activity, R.id.nav_exit));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnexitapp).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, prefs().getInt("isLockStatus", 0));
    }

    /** With no PIN set, neither launch nor Exit invents a lock. */
    @Test
    public void noPinStaysUnlockedAfterLaunchAndExit() {
        // From the default 0, Back and the dialog's Exit finish the activity and leave 0 stored.
        MainActivity activity = launch();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnexitapp).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, prefs().getInt("isLockStatus", 0));
    }
}
