package com.sytevo.lantian.vhaiw.ptkj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.TBLogoutCallBack;
import com.sytevo.lantian.vhaiw.ZRError;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

/**
 * Jobs 1, 10 and 11 of the login: doLogin's automatic login (Google cancelled → guest; Google; a remembered user
 * by token), SyteVo.logout, and switching account in the user centre (doLogout).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    @Test
    public void automaticLoginLogoutAndSwitchAccount() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        List<String> loggedOut = new ArrayList<>();
        sdk.setLogoutDelegate(new TBLogoutCallBack() {
            public void logoutSuccess(String user) { loggedOut.add(user); }
            public void logoutFailure(ZRError error) { }
        });
        run.call("doBindUObj", "GameManager");

        // no remembered user: Google sign-in, which the player cancels → a guest account
        run.call("doLogin", "");
        assertTrue(run.shown.contains("dialog: AutomaticLoginFrom"));
        playGoogleSignIn(run, false);
        assertTrue(run.waitFor(() -> loginSuccesses(run) == 1, 5000));
        LTUser guest = sdk.getUser();
        assertTrue(guest.isGuestAccount());
        assertTrue(run.waitFor(() -> SdkServer.dots("10001").contains("8-SDKfinish"), 3000));

        // logout: the user is forgotten and the delegate told
        sdk.logout(run.game());
        assertFalse(sdk.userHasLogged());
        assertEquals(List.of(guest.getID()), loggedOut);
        assertEquals(0, Plugin.getInstance().getUserCount());

        // again: Google sign-in goes through
        run.call("doLogin", "");
        playGoogleSignIn(run, true);
        assertTrue(run.waitFor(() -> loginSuccesses(run) == 2, 5000));
        LTUser google = sdk.getUser();
        assertTrue(google.isGoogleAccount());

        // user centre → switch account → guest: a second OnLoginSuccess
        run.call("doLogout", "");
        assertTrue(run.shown.contains("dialog: AccountManagerForm"));
        run.click("mosdk_id_account_manager_switch_account_btn");
        assertTrue(run.shown.contains("dialog: LoginForm"));
        run.click("mosdk_id_guest");
        assertTrue(run.waitFor(() -> loginSuccesses(run) == 3, 5000));
        assertEquals(guest.getID(), sdk.getUser().getID());

        // logout forgets the guest; doLogin logs the remembered Google user in by token
        sdk.logout(run.game());
        assertFalse(sdk.userHasLogged());
        run.call("doLogin", "");
        assertTrue(run.waitFor(() -> loginSuccesses(run) == 4, 5000));
        assertEquals(google.getID(), sdk.getUser().getID());
        assertTrue(run.unityMessages().get(run.unityMessages().size() - 1).contains(google.getToken()));
    }

    /** The player answers the Google sign-in screen the SDK started: signs in, or backs out. */
    private static void playGoogleSignIn(GameRun run, boolean signIn) {
        assertTrue(run.waitFor(() -> QWActivity.getInstance() != null
                && shadowOf(QWActivity.getInstance()).peekNextStartedActivityForResult() != null, 5000));
        Activity activity = QWActivity.getInstance();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4660, started.requestCode);
        shadowOf(activity).receiveResult(started.intent,
                signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, signIn ? started.intent : new Intent());
        run.step(300);
    }

    private static long loginSuccesses(GameRun run) {
        return run.unityMessages().stream().filter(m -> m.startsWith("GameManager.OnMsg OnLoginSuccess;")).count();
    }
}
