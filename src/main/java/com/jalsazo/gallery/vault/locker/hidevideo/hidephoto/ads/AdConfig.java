/*
 * Holds the compile-time ad switch that AdManager reads whenever it loads an ad.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads;

/**
 * The one switch for ads: banners are loaded and interstitials shown only while it is on.
 */
public class AdConfig {

    private static final boolean SHOW_ADS = true;

    public static boolean shouldShowAds() {
        return SHOW_ADS;
    }
}
