// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the application id and name it is given.
// The stand-in opens no connection, so sdkInitialize has nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static String applicationName;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void setApplicationName(String applicationName) {
        FacebookSdk.applicationName = applicationName;
    }

    public static void sdkInitialize(Context context) {
    }
}
