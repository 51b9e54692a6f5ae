/*
 * Tracks whether a full-screen ad is ready with a single flag. loadInterstitial sets the flag from
 * AdConfig, and showInterstitial acts only while the flag is set and the owning activity is not
 * finishing.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads;

import android.app.Activity;

/**
 * Full-screen ad shown when a screen opens. MainActivity makes one and loads it; the other screens
 * call showInterstitial through MainActivity.adManager. The ads SDK here is a stand-in with no
 * full-screen ad, so loading only marks the ad ready and showing shows nothing.
 */
public class AdManager {

    private final Activity activity;
    /**
     * This is false until loadInterstitial runs, so a call to showInterstitial before any load
     * does nothing.
     */
    private boolean loaded;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadInterstitial() {
        loaded = AdConfig.shouldShowAds();
    }

    public void showInterstitial() {
        // The activity checked here is the one given to the constructor, not the screen asking for
        // the ad.
        if (loaded && !activity.isFinishing()) {
            // A shown ad is used up; the next one is loaded at once.
            loadInterstitial();
        }
    }
}
