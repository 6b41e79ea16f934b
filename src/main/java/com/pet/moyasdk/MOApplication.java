/*
 * Application subclass that starts the SyteVo singleton when the process is created and tells it
 * to tear down on termination. It also reads an app resource as text by name and type, and deletes
 * a file or a directory tree.
 */
package com.pet.moyasdk;

import android.app.Application;
import android.util.Log;

import com.sytevo.lantian.vhaiw.SyteVo;

import java.io.File;



public class MOApplication extends Application {
    private final String TAG = "MOApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"Application  onCreate");
        SyteVo.shared().ApplicationInit(MOApplication.this);
    }

    @Override
    public void onTerminate() {
        SyteVo.shared().applicationDestroy();
        super.onTerminate();
    }

    /**
     * The type "int" is looked up as resource type "integer" but keeps "int" for the switch. A
     * zero id means not found and returns "..."; a resolved type other than int, bool or string
     * returns "".
     */
    public String getStringValue(String key, String type) {
        int resId = getResources().getIdentifier(key, "int".equals(type) ? "integer" : type, getPackageName());

        if (resId == 0)
            return "...";

        switch (type) {
            case "int":
                return String.valueOf(getResources().getInteger(resId));
            case "bool":
                return String.valueOf(getResources().getBoolean(resId));
            case "string":
                return getResources().getString(resId);
            default:
                return "";
        }
    }

    /**
     * Children are deleted first because a directory can only be removed once empty. A missing
     * path returns false; otherwise the result is that of deleting the top file alone.
     */
    static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deleteFile(f);
            }
        }
        return file.delete();
    }
}
