/*
 * Subclasses drive a check, request and report cycle for write access to external storage. A
 * subclass sets the anchor view and calls checkStoragePermission. The grant is then reported at
 * once, or later through onRequestPermissionsResult under request code 1000. A denial runs the
 * subclass's onPermissionDenied hook first. It then shows an indefinite snackbar whose action
 * either repeats the request or opens this app's system details screen, depending on whether the
 * system still allows a rationale. Every request reuses the same array and the same code.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;

/**
 * Activity base that asks for write access to external storage and reports the outcome to
 * onPermissionGranted or onPermissionDenied.
 */
public class StoragePermissionActivity extends BaseActivity {
    /**
     * onRequestPermissionsResult reads only index 0 of the results, and that index matches this
     * single entry.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Both snackbars attach to this view, so call setAnchorView before any denial can be handled.
     */
    protected View anchorView;

    /**
     * The subclass hook runs first, then the user is shown a snackbar offering a way to grant
     * access.
     */
    private void handlePermissionDenied() {
        onPermissionDenied();
        checkPermissionRationale();
    }

    /**
     * If the system still allows a rationale, the user is offered another request. Otherwise the
     * request can no longer be shown, so the user is sent to the app's settings screen.
     */
    private void checkPermissionRationale() {
        // This call is reached only after a denial. A false result there means the system will no
        // longer show the request dialog, so repeating the request would not prompt the user.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRationaleSnackbar();
        } else {
            showSettingsSnackbar();
        }
    }

    private void showSettingsSnackbar() {
        // LENGTH_INDEFINITE keeps the bar on screen until its action is used or it is dismissed,
        // so the user always has a way forward.
        Snackbar snackbar = Snackbar.make(anchorView, getString(R.string.permission_force), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.permission_settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission_package string supplies the URI scheme. With the app's package
                // name as the scheme-specific part, the URI names this app's details page.
                Uri uri = Uri.fromParts(
                        getString(R.string.permission_package),
                        StoragePermissionActivity.this.getPackageName(), null);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setData(uri);
                // This uses the same code, 1000, as the permission request. This class does not
                // read the result of the settings screen.
                startActivityForResult(intent, 1000);
            }
        });
        snackbar.show();
    }

    private void showRationaleSnackbar() {
        Snackbar snackbar = Snackbar.make(anchorView, getString(R.string.permission_info), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.permission_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer comes back through onRequestPermissionsResult again, so a second
                // denial shows a snackbar again.
                ActivityCompat.requestPermissions(StoragePermissionActivity.this, permissions, 1000);
            }
        });
        snackbar.show();
    }

    protected void setAnchorView(View view) {
        this.anchorView = view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code or an empty result array counts as a denial. Only the first
        // result is checked, which matches the single permission requested.
        if (requestCode != 1000 || grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            handlePermissionDenied();
        } else {
            onPermissionGranted();
        }
    }

    /**
     * Subclass hook, empty by default. It runs at once when access is already held.
     */
    protected void onPermissionGranted() {
    }

    /**
     * Subclass hook, empty by default. It runs before the snackbar is shown.
     */
    protected void onPermissionDenied() {
    }

    /**
     * If access is already held, no prompt appears. Otherwise the answer arrives in
     * onRequestPermissionsResult with code 1000.
     */
    protected void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1000);
        }
    }
}
