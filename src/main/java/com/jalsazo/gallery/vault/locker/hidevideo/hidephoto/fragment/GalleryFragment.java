/*
 * Hosts the three-tab gallery screen: it builds Photos, Videos and Private tabs, gives their
 * labels a bundled font, and swaps the matching child fragment into frame_layout whenever a tab is
 * selected. Creating the view also shows the activity's add-album button, asks the shared ad
 * manager for an interstitial when one exists, and loads the banner ad.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;

public class GalleryFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {
    private TabLayout tabLayout;
    private View rootView;

    /**
     * Created anew in each setupTabs call and reused on every tab switch until the view is built
     * again.
     */
    private PhotoFragment photoFragment;
    private VideoAlbumFragment videoAlbumFragment;
    private PrivateFragment privateFragment;

    private Typeface typeface;

    /**
     * Relies on the TabLayout's first child holding one ViewGroup per tab, with the label TextView
     * among that group's direct children; tabs added after this call keep the default font.
     */
    private void applyTabFont(TabLayout tl) {
        ViewGroup vg = (ViewGroup) tl.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    private void setupTabs() {
        photoFragment = new PhotoFragment();
        videoAlbumFragment = new VideoAlbumFragment();
        privateFragment = new PrivateFragment();

        TabLayout.Tab photosTab = tabLayout.newTab();
        photosTab.setText("Photos");
        // Selected on add while no listener is set yet, so the first page is shown by the explicit
        // showFragment call below.
        tabLayout.addTab(photosTab, true);

        TabLayout.Tab videosTab = tabLayout.newTab();
        videosTab.setText("Videos");
        tabLayout.addTab(videosTab);

        TabLayout.Tab privateTab = tabLayout.newTab();
        privateTab.setText("Private");
        tabLayout.addTab(privateTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        applyTabFont(tabLayout);
        showFragment(photoFragment);
    }

    private void selectTab(int index) {
        BaseFragment fragment = null;
        // Index follows tab insertion order; any other value leaves fragment null and nothing
        // changes.
        switch (index) {
            case 0:
                fragment = photoFragment;
                break;
            case 1:
                fragment = videoAlbumFragment;
                break;
            case 2:
                fragment = privateFragment;
                break;
        }
        if (fragment != null) {
            showFragment(fragment);
        }
    }

    private void setupTabListener() {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Static field on MainActivity that must already be assigned before this view is created.
        MainActivity.btnAddAlbum.setVisibility(View.VISIBLE);

        if (MainActivity.adManager != null) {
            MainActivity.adManager.showInterstitial();
        }
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Cairo-SemiBold.ttf");

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab);

        // Tabs are set up before the listener is attached, so the initial selection does not
        // trigger a second showFragment.
        setupTabs();
        setupTabListener();

        AdView mAdView = rootView.findViewById(R.id.adView);
        loadAd(mAdView);

        return rootView;
    }

    public void showFragment(Fragment fragment) {
        // Uses the activity's fragment manager, not the child one, so frame_layout is found in the
        // activity's view hierarchy; commit applies the change asynchronously.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        // fragment open transition
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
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
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false reports the item as not handled, so the navigation view does not mark it
        // selected.
        return false;
    }
}
