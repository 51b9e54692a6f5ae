/*
 * Returns true only when both read and write access to external storage are granted. The check
 * runs against the application instance, so it needs no activity.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.MyApplication;

/**
 * Checks the storage permissions the app asks for, through the application context.
 */
public class PermissionUtils {

    public static boolean hasReadWritePermission() {
        Context context = MyApplication.getInstance();
        // If read access is missing, the result is false and the write check is skipped.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
