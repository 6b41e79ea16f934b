// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib, with no network.
// After init and the first startTracking, the conversion listener is answered once (on the main looper) with
// onConversionDataSuccess for an organic install: af_status "Organic", is_first_launch true, install_time
// (the app's first install time, UTC "yyyy-MM-dd HH:mm:ss.SSS", when the package manager knows it).
// Each tracked event prints one line to standard output,
//   AppsFlyer trackEvent <name> <values>
// and "<name> <values>" is kept in a list a test reads with AppsFlyerLib.getTrackedEvents().
package com.appsflyer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final List<String> trackedEvents = new ArrayList<>();

    private AppsFlyerConversionListener conversionListener;
    private boolean conversionAnswered;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The events tracked so far, oldest first, each as "name values". */
    public static List<String> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        return this;
    }

    public void startTracking(Context context) {
        if (conversionAnswered || conversionListener == null) {
            return;
        }
        conversionAnswered = true;
        final AppsFlyerConversionListener listener = conversionListener;
        final Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", true);
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            data.put("install_time", format.format(new Date(installed)));
        } catch (PackageManager.NameNotFoundException e) {
            // the install time is not known
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionDataSuccess(data);
            }
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String line = eventName + " " + eventValues;
        synchronized (trackedEvents) {
            trackedEvents.add(line);
        }
        System.out.println("AppsFlyer trackEvent " + line);
    }
}
