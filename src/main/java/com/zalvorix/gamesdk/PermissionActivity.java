/*
 * Receives an APK path in the launching intent's "apkPath" extra and, on Android 8.0 (API 26) or
 * later, passes it with this activity to Global.InstallApp once the app may request package
 * installs. onCreate stores the path and starts a permission request. If the result callback finds
 * canRequestPackageInstalls still false, it shows a toast, opens the system screen that allows
 * installs from this package, and asks again 20 seconds later. This cycle repeats until the check
 * passes or the activity is destroyed.
 */
package com.zalvorix.gamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class PermissionActivity extends Activity {
    /**
     * Tags the request so the switch in onRequestPermissionsResult acts only on results for this
     * request.
     */
    public final int INSTALL_PACKAGES_REQUEST_CODE = 10;
    String apkPath = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the first request so the install call, including after any retries, uses
        // this one path; it is null when the extra is absent.
        apkPath = getIntent().getStringExtra("apkPath");
        requestPermission();
    }

    void requestPermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUEST_CODE);
    }

    /**
     * 8.0手动申请权限
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // canRequestPackageInstalls exists only from API 26, so on older versions the callback
        // returns without installing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUEST_CODE:
                if (getPackageManager().canRequestPackageInstalls()) {
                    Global.InstallApp(this, apkPath);
                } else {
                    //请求安装未知应用来源的权限
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PermissionActivity.this, "No Permission", Toast.LENGTH_LONG).show();
                        }
                    });
                    // The package: URI, built from this app's own package name, opens the settings
                    // page for this app alone.
                    startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
                    // The delayed retry checks isDestroyed so that no new request starts if the
                    // activity has closed during the 20000 ms wait.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroyed()) requestPermission();
                                }
                            });
                        }
                    }, 20000);

                }
                break;
        }
    }
}
