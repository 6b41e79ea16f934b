/*
 * Checks that NetworkWifiSignal turns RSSI-change broadcasts into a Wi-Fi level string while
 * registered and ignores them after Unregist.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The Wi-Fi level (0..4) after the device reports an RSSI change, until Unregist. */
@RunWith(RobolectricTestRunner.class)
public class NetworkWifiSignalTest {
    @Test
    public void levelFollowsRssiChangesWhileRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-67);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);

        NetworkWifiSignal.Regist(app);
        // With the shadow's level at 50%, the level across 0..4 is 0.5 × 4 = 2.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Broadcasts reach receivers on the main looper, so the looper is run before reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", NetworkWifiSignal.GetWifiSignal());

        NetworkWifiSignal.Unregist(app);
        // At 100% a registered receiver would yield 4. "2" staying shows the broadcast no longer
        // updates the value.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", NetworkWifiSignal.GetWifiSignal());
    }
}
