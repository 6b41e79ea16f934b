// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient.
// The advertising id is a UUID derived from the device: from Settings.Secure.ANDROID_ID
// (Build.FINGERPRINT when that is unset), so it stays the same on one device.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceKey == null || deviceKey.isEmpty()) {
            deviceKey = Build.FINGERPRINT;
        }
        return new Info(UUID.nameUUIDFromBytes(("advertising:" + deviceKey).getBytes(StandardCharsets.UTF_8)).toString());
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
