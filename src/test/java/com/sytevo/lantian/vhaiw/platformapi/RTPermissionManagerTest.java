/*
 * Builds a bare Activity, where CAMERA is not yet granted, and asks RTPermissionManager for that
 * permission. It reads Robolectric's record of the last permission request to check that exactly
 * that one permission was asked, with request code 104.
 */
package com.sytevo.lantian.vhaiw.platformapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** requestPermission for a permission not granted yet asks for it. */
@RunWith(RobolectricTestRunner.class)
public class RTPermissionManagerTest {
    @Test
    public void notGrantedPermissionIsRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RTPermissionManager().requestPermission("android.permission.CAMERA", activity);

        // getLastRequestedPermission gives null when no request was made, hence the not-null check
        // before its fields are read.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, request.requestedPermissions);
        assertEquals(104, request.requestCode);
    }
}
