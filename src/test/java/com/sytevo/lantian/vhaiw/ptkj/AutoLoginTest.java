package com.sytevo.lantian.vhaiw.ptkj;

import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.openLoginForm;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.playGoogleSignIn;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.waitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.TBLogoutCallBack;
import com.sytevo.lantian.vhaiw.ZRError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

/**
 * doLogin's automatic login (Google cancelled → guest; Google; a remembered user by
 * token), SyteVo.logout, and the user centre (doLogout) → switch account → guest login from the form.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    @Test
    public void automaticLoginLogoutAndSwitchAccount() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        List<String> loggedOut = new ArrayList<>();
        // Records the ID of each user logged out, in order.
        sdk.setLogoutDelegate(new TBLogoutCallBack() {
            public void logoutSuccess(String user) { loggedOut.add(user); }
            public void logoutFailure(ZRError error) { }
        });
        run.call("doBindUObj", "GameManager");

        // no remembered user: Google sign-in, which the player cancels → a guest account
        run.call("doLogin", "");
        // With no remembered user, doLogin opens the automatic login form.
        assertTrue(run.shown.contains("dialog: AutomaticLoginForm"));
        // false cancels Google sign-in, which makes a guest account.
        playGoogleSignIn(run, false);
        // The count given to waitLogin grows by one with each login in this run.
        waitLogin(run, 1);
        LTUser guest = sdk.getUser();
        assertTrue(guest.isGuestAccount());
        // The SDK's finish dot follows the first login.
        assertTrue(run.waitFor(() -> SdkServer.dots("10001").contains("8-SDKfinish"), 3000));

        // logout: the user is forgotten and the delegate told
        sdk.logout(run.game());
        assertFalse(sdk.userHasLogged());
        assertEquals(List.of(guest.getID()), loggedOut);
        // After this logout no user is remembered.
        assertEquals(0, Plugin.getInstance().getUserCount());

        // again: Google sign-in goes through
        run.call("doLogin", "");
        playGoogleSignIn(run, true);
        waitLogin(run, 2);
        LTUser google = sdk.getUser();
        assertTrue(google.isGoogleAccount());

        // user centre → switch account → guest: a second OnLoginSuccess for the game
        openLoginForm(run);
        run.click("mosdk_id_guest");
        waitLogin(run, 3);
        // The guest login from the form returns the same account as before.
        assertEquals(guest.getID(), sdk.getUser().getID());

        // logout forgets the guest; doLogin logs the remembered Google user in by token
        sdk.logout(run.game());
        assertFalse(sdk.userHasLogged());
        run.call("doLogin", "");
        // No sign-in screen here: the remembered token logs in directly.
        waitLogin(run, 4);
        assertEquals(google.getID(), sdk.getUser().getID());
        assertEquals(google.getToken(), sdk.getUser().getToken());
    }
}
