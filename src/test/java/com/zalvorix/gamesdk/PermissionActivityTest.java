/*
 * Checks PermissionActivity, which takes an APK path in the apkPath extra and requests
 * REQUEST_INSTALL_PACKAGES as it is created. When installs are allowed and the grant comes back,
 * it opens an ACTION_VIEW installer intent on a content Uri for that file. When they are not
 * allowed and the request is denied, the tests expect a toast, a new request 20 seconds later, the
 * unknown-sources settings for this package, and no more requests once the activity is destroyed.
 * Results are delivered by calling onRequestPermissionsResult directly with the recorded request.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Installing a downloaded APK: ask for "install unknown apps", then open the system installer on a granted content Uri. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the activity with the APK's path as Android does for a persistAcrossReboots activity (with a PersistableBundle). */
    private PermissionActivity start(String apkPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class).putExtra("apkPath", apkPath);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).get();
        ShadowInstrumentation.getInstrumentation().callActivityOnCreate(activity, null, new PersistableBundle());
        return activity;
    }

    @Test
    public void installerOpensOnTheApkWhenAllowed() throws Exception {
        File apk = tmp.newFile("update.apk");
        Files.write(apk.toPath(), "APK".getBytes(StandardCharsets.US_ASCII));
        // The package manager shadow decides canRequestPackageInstalls; here installs are allowed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);

        PermissionActivity activity = start(apk.getPath());
        // Creating the activity already asked for the permission, and this request holds the code
        // to answer with.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        Intent installer = installer(activity);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Masking keeps only the read-grant bit, which lets the installer read the content Uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("content", installer.getData().getScheme());
        // Reading through the content resolver returns "APK", the bytes written above, so the Uri
        // leads to the same file.
        try (InputStream in = activity.getContentResolver().openInputStream(installer.getData())) {
            assertEquals("APK", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void toastAndNewRequestWhenNotAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);

        PermissionActivity activity = start(tmp.newFile("update.apk").getPath());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("No Permission", ShadowToast.getTextOfLatestToast());
        // No installer intent was started after the denial.
        assertNull(installer(activity));

        // At 19 seconds the last request is still the first one. One more second brings a new
        // request, so the retry waits 20 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void startedByAnIntentItAsksAndInstalls() throws Exception {
        File apk = tmp.newFile("update.apk");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);

        // setup() runs the normal create, start and resume without a PersistableBundle, unlike
        // start(), which only calls the two-argument onCreate.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent(apk.getPath())).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.REQUEST_INSTALL_PACKAGES}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The content Uri's path equals the APK's absolute path.
        assertEquals(apk.getAbsolutePath(), installer(activity).getData().getPath());
    }

    @Test
    public void notAllowedOpensTheSettingsAndStopsAskingOnceClosed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);

        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, intent(tmp.newFile("update.apk").getPath())).setup();
        PermissionActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Intent settings = started(activity, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // The activity is destroyed before the 20 seconds pass, and no new request follows.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    private static Intent intent(String apkPath) {
        return new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class).putExtra("apkPath", apkPath);
    }

    /** The installer the activity opened, if any (besides the permission request Robolectric shows as an activity). */
    private static Intent installer(PermissionActivity activity) {
        // ACTION_VIEW picks the installer out of the other started intents, such as the permission
        // request.
        return started(activity, Intent.ACTION_VIEW);
    }

    private static Intent started(PermissionActivity activity, String action) {
        // Each getNextStartedActivity call removes the intent it returns, so intents read before a
        // match are gone for later calls.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }
}
