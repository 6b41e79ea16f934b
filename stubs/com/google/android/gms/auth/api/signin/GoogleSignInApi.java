// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi.
// The device has one Google account, derived from the device: from Settings.Secure.ANDROID_ID
// (Build.FINGERPRINT when that is unset) come a numeric account id and the email "user<id>@gmail.com".
// getSignInIntent returns an intent for a sign-in activity that is not installed; it carries that account
// (the email only if the client's GoogleSignInOptions requested it). The sign-in screen answers by returning
// the intent it was started with; getSignInResultFromIntent then gives a successful result for that account,
// and for any other data (null, or an intent without the account) a failed one ("Sign-in was cancelled").
// Under Robolectric a test plays the sign-in screen after the caller's startActivityForResult:
//   ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
//   shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
// which reaches the caller's onActivityResult with the sign-in request code.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";

    public Intent getSignInIntent(GoogleApiClient client) {
        Context context = client.getContext();
        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceKey == null || deviceKey.isEmpty()) {
            deviceKey = Build.FINGERPRINT;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("google:" + deviceKey).getBytes(StandardCharsets.UTF_8));
        String id = String.valueOf(uuid.getMostSignificantBits() & Long.MAX_VALUE);

        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_ID, id);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null && options.emailRequested) {
            intent.putExtra(EXTRA_EMAIL, "user" + id + "@gmail.com");
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(1, "Sign-in was cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID), null, data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
