/*
 * Hands an APK file on disk to the system's package installer through an ACTION_VIEW intent
 * carrying the APK MIME type.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class Global {

    /**
     * 打开系统安装器安装apk，7.0起通过ApkProvider的content uri授权给安装器读取
     */
    public static void InstallApp(Activity activity, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = new Uri.Builder().scheme("content").authority(activity.getPackageName() + ".fileprovider").path(file.getAbsolutePath()).build();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
