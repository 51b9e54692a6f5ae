package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.PhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppTestSupport.setUpDevice();
    }

    /** J1: the manifest's launcher opens full screen with the title, the drawer and the three tabs, Photos shown. */
    @Test
    public void launcherShowsTitleDrawerAndPhotosTab() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AppTestSupport.idle();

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
}
