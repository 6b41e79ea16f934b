/*
 * Checks that NetworkPhoneSignal, once registered on the application, reports as a string the GSM
 * ASU of the latest signal strength the telephony shadow announces.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GSM signal (ASU) after the device reports a signal-strength change. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPhoneSignalTest {
    @Test
    public void signalIsTheReportedGsmAsu() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering first lets the change set on the shadow reach NetworkPhoneSignal.
        NetworkPhoneSignal.Regist(app);

        // -73 dBm is ASU (-73 + 113) / 2 = 20
        SignalStrength strength = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-73, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        // Only the GSM part holds a value: rssi -73, bit error rate 0, and timing advance
        // Integer.MAX_VALUE, the unavailable marker. The other technologies keep their defaults.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(strength);
        // The result is text, not a number.
        assertEquals("20", NetworkPhoneSignal.GetPhoneSignal());
    }
}
