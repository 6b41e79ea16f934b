/*
 * Each step waits for the n-th OnLoginSuccess, so every bind ends as a fresh login of the same
 * user: the ID stays and only the bound fields change. The counter must rise by exactly one per
 * step, from 1 to 6, or the wait fails.
 */
package com.sytevo.lantian.vhaiw.ptkj;

import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.form;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.openLoginForm;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.playGoogleSignIn;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.waitLogin;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ptkj.ui.BindWithEmailForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.BindWithPhoneForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.SelectBindStyleForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SdkServer;

/**
 * Bind a guest to Google (user centre) and to a phone (LoginForm's bind button), log in with
 * Facebook and bind that account to an e-mail (user centre), log in with the Google button.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    @Test
    public void bindGuestAndThirdPartyAccounts() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        run.call("doBindUObj", "GameManager");
        run.call("doLogin", "");
        playGoogleSignIn(run, false);
        waitLogin(run, 1);
        LTUser guest = sdk.getUser();

        // user centre → bind → Google
        run.call("doLogout", "");
        // doLogout opens the user centre, and its bind button leads to the bind-style choice.
        run.click("mosdk_id_account_manager_bind_account");
        assertTrue(form() instanceof SelectBindStyleForm);
        run.click("mosdk_id_account_select_bind_style_google_account_bind_btn");
        // This time the Google screen is answered with OK, so the guest gains a Google link
        // instead of a new user being made.
        playGoogleSignIn(run, true);
        waitLogin(run, 2);
        assertEquals(guest.getID(), sdk.getUser().getID());
        assertEquals("google", sdk.getUser().getThirdType());

        // LoginForm's bind button → phone: empty field, wrong code, then the code
        openLoginForm(run);
        run.click("mosdk_login_form_logined_user_item_bind_morlia_account_btn");
        assertTrue(form() instanceof BindWithPhoneForm);
        run.click("mosdk_send_phone_check_number_btn");
        // Sending a code with every field empty is refused with the account-name toast before any
        // phone number is used.
        waitToast(run, "Please enter a new account name.");
        run.type("mosdk_et_user", "bounduser1");
        run.type("mosdk_et_pwd1", "secret1");
        run.type("mosdk_et_pwd2", "secret1");
        run.type("mosdk_et_phone_number", "5550002");
        run.click("mosdk_send_phone_check_number_btn");
        // The number is typed as 5550002, but the server records the code under +865550002, so the
        // form prefixes +86 itself.
        assertTrue(run.waitFor(() -> SdkServer.lastCode("+865550002") != null, 5000));
        String code = SdkServer.lastCode("+865550002");
        // Types a code sure to differ from the one sent: a sent 111111 gets 222222, and any other
        // code, such as 482913, gets 111111.
        run.type("mosdk_et_phone_check_number", code.equals("111111") ? "222222" : "111111");
        run.click("mosdk_id_join");
        waitToast(run, "Wrong verification code.");
        run.type("mosdk_et_phone_check_number", code);
        run.click("mosdk_id_join");
        waitLogin(run, 3);
        assertEquals(guest.getID(), sdk.getUser().getID());
        assertEquals("bounduser1", sdk.getUser().getBindAccount());
        assertTrue(sdk.getUser().isThirdAccountBounded());

        // Facebook button → a Facebook account; user centre → bind → account and password → e-mail
        openLoginForm(run);
        run.click("mosdk_id_facebook_login_btn");
        waitLogin(run, 4);
        LTUser facebook = sdk.getUser();
        // A non-empty Facebook ID shows that the Facebook button gave a Facebook account rather
        // than the current guest.
        assertFalse(facebook.getFacebookID().isEmpty());
        run.call("doLogout", "");
        run.click("mosdk_id_account_manager_bind_account");
        run.click("mosdk_id_account_select_bind_style_account_pw_bind_btn");
        // The e-mail form is reached by one more button after choosing account and password.
        run.click("mosdk_show_join_with_eamil_btn");
        assertTrue(form() instanceof BindWithEmailForm);
        run.type("mosdk_et_user", "bounduser2");
        run.type("mosdk_et_pwd1", "secret2");
        run.type("mosdk_et_pwd2", "secret2");
        run.type("mosdk_et_email", "bound@example.com");
        run.click("mosdk_id_join");
        // No code is asked here: the e-mail bind finishes on join with matching passwords.
        waitLogin(run, 5);
        assertEquals(facebook.getID(), sdk.getUser().getID());
        assertEquals("bounduser2", sdk.getUser().getBindAccount());

        // Google button: the Google account is the guest's now
        openLoginForm(run);
        run.click("mosdk_id_google_login_btn");
        playGoogleSignIn(run, true);
        waitLogin(run, 6);
        // The Google account bound at the start belongs to the guest, so the Google button logs
        // the guest in again.
        assertEquals(guest.getID(), sdk.getUser().getID());
    }
}
