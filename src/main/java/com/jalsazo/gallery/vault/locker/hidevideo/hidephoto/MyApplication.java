/*
 * Keeps the Application object in a static field, set in onCreate, so other code can fetch it
 * through getInstance.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }
}
