/*
 * Caches the latest GSM signal strength as a string, fed by a single PhoneStateListener registered
 * through Regist and read back through GetPhoneSignal. Until the first callback arrives the value
 * is null.
 */
package com.zalvorix.gamesdk;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class NetworkPhoneSignal extends PhoneStateListener {

    private static NetworkPhoneSignal _instance;

    private static String phoneSignal;

    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // getGsmSignalStrength gives the GSM ASU value, 0 to 31, or 99 when unknown.
        phoneSignal = signalStrength.getGsmSignalStrength()+"";
    }

    /**
     * Lazy singleton without locking, so calling Regist again passes the same listener rather than
     * a second one.
     */
    private static NetworkPhoneSignal getInstance(){
        if(_instance==null) {
            _instance = new NetworkPhoneSignal();
        }
        return _instance;
    }
    public static void Regist(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(NetworkPhoneSignal.getInstance(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static String GetPhoneSignal(){
        return phoneSignal;
    }
}
