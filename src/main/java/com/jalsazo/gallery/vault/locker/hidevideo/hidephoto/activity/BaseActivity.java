/*
 * Base activity for the app's screens. onCreate stores a PreferenceHelper built on the application
 * context in preferences, which subclasses can use once super.onCreate has run. It also offers a
 * string-joining helper and a banner helper gated by AdConfig.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads.AdConfig;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseActivity extends AppCompatActivity {

    PreferenceHelper preferences;

    /**
     * Concatenates the items in list order with no separator, so ["a", "b"] gives "ab" and an
     * empty list gives "".
     */
    public String joinStrings(ArrayList<String> arrayList) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
        }
        return sb.toString();
    }

    /**
     * INVISIBLE keeps the banner's layout space when ads are off, so surrounding views do not
     * shift.
     */
    public void loadAd(AdView adView) {
        if (AdConfig.shouldShowAds()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        adView.setVisibility(View.INVISIBLE);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Typeface.createFromAsset(getAssets(), "fonts/Cairo-SemiBold.ttf");
        this.preferences = new PreferenceHelper(getApplicationContext());
    }
}
