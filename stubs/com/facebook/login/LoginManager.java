// Stand-in for the Facebook SDK's com.facebook.login.LoginManager.
// The device has one Facebook account, derived from the device: from Settings.Secure.ANDROID_ID
// (Build.FINGERPRINT when that is unset) comes a numeric user id, and the profile name "User <id>".
// logInWithReadPermissions logs that account in at once, as a user who approves every permission asked:
// on the main looper it sets the current AccessToken (a new random token, the asked permissions, valid 60 days)
// and Profile, then calls onSuccess on the callback registered with each CallbackManager (registering again
// with the same CallbackManager replaces its callback). No activity is started, so no activity result is needed.
// retrieveLoginStatus answers onCompleted with the current token while it is valid, onFailure otherwise.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;
import com.facebook.Profile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void retrieveLoginStatus(Context context, final LoginStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null && !token.isExpired()) {
                    callback.onCompleted(token);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String deviceKey = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceKey == null || deviceKey.isEmpty()) {
            deviceKey = Build.FINGERPRINT;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("facebook:" + deviceKey).getBytes(StandardCharsets.UTF_8));
        final String userId = String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE);
        final AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId,
                new HashSet<>(permissions), new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(userId, "User " + userId));
                LoginResult result = new LoginResult(token);
                for (FacebookCallback<LoginResult> callback : new ArrayList<>(callbacks.values())) {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
