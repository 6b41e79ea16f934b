package com.sytevo.lantian.vhaiw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.sytevo.lantian.vhaiw.AuthListener;
import com.sytevo.lantian.vhaiw.KHAuth;
import com.sytevo.lantian.vhaiw.ZRError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Google sign-in auth: an activity result without data, and a sign-in asked from a plain Activity. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    @Test
    public void resultWithoutDataAndPlainActivity() {
        // Made directly, without the SDK, so only this plugin's handling is tested.
        Plugin google = new Plugin();
        List<Integer> failures = new ArrayList<>();
        google.addAuthListener(new AuthListener() {
            public void authLoginSuccess(KHAuth aAuth) { }
            public void authLoginFailure(KHAuth aAuth, ZRError aError) { failures.add(aError.getCode()); }
            public void authLoginCancelled(KHAuth aAuth) { }
            public void authLogoutSuccess(KHAuth aAuth) { }
            public void authLogoutFailure(KHAuth aAuth, ZRError aError) { }
        });
        // A plain Activity, not a FragmentActivity.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();

        // another screen of the game comes back cancelled, without data: not the sign-in's
        assertFalse(google.pluginActivityResult(plain, 1234, Activity.RESULT_CANCELED, null));

        // the sign-in asked from an Activity that is no FragmentActivity: the listener hears of it
        Map<String, Object> args = new HashMap<>();
        // The activity for the sign-in is passed under this key.
        args.put("arg.fragment.activity", plain);
        google.updateInfo(args);
        // The failure reaches the listener before updateInfo returns, once, with this code.
        assertEquals(List.of(100103), failures);
    }
}
