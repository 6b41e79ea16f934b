/*
 * Tracks Wi-Fi signal as a level string from 0 to 4 through one shared BroadcastReceiver
 * registered for RSSI-change broadcasts. Each broadcast rereads the current connection's RSSI, and
 * GetWifiSignal returns the last value, or null before the first broadcast.
 */
package com.zalvorix.gamesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkWifiSignal extends BroadcastReceiver {

    private static NetworkWifiSignal _instance;

    private static String wifiSignal;
    /**
     * level is per instance, but only its string copy in the static wifiSignal is read back.
     */
    private int level;
    private static NetworkWifiSignal getInstance(){
        if(_instance==null) {
            _instance = new NetworkWifiSignal();
        }
        return _instance;
    }
    public static void Regist(Context context)
    {
        context.registerReceiver(
                NetworkWifiSignal.getInstance(),
                new IntentFilter( WifiManager.RSSI_CHANGED_ACTION)
        );
    }
    /**
     * Unregisters only if a receiver was created; _instance stays set, so a later Regist reuses
     * the same object.
     */
    public static void Unregist(Context context){
        if(_instance!=null) {
            context.unregisterReceiver(_instance);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取wifi连接需要用wifiManager
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        int rssi = wifiInfo.getRssi();//获取wifi信号强度
        // calculateSignalLevel maps RSSI onto 5 buckets; for example -100 dBm gives 0 and -50 dBm
        // gives 4.
        level = WifiManager.calculateSignalLevel(rssi, 5);//获取0到4的信号强度
        wifiSignal = String.valueOf(level);

    }

    public static String GetWifiSignal(){
        return wifiSignal;
    }
}
