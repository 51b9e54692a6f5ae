// A plain stand-in for the Google Mobile Ads SDK, which is not served here: there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Nothing needs starting, so the listener hears at once that initialisation is complete.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // This status has no adapter-status map, unlike the real InitializationStatus.
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
