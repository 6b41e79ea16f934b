/*
 * Drives one Robolectric game run through the SDK's login forms in a fixed order, and each step
 * depends on the accounts and passwords left by the steps before it. A phone account and an e-mail
 * account are registered, then used for account-and-password login and for password reset by phone
 * and by e-mail. Verification codes are read from the stub server by phone number or mail address.
 * The number passed to each waitLogin grows by one per successful login, so a failed attempt
 * leaves that count unchanged.
 */
package com.sytevo.lantian.vhaiw.ptkj;

import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.form;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.openLoginForm;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.pickPhoneCode;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.playGoogleSignIn;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.waitLogin;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ptkj.ui.DLResetPWForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.DLVerificationEmailForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.DLVerificationPhoneForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.JoinWithPhoneForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SdkServer;

/**
 * The login forms with their error paths: register with phone (empty field, wrong code), register with
 * e-mail, log in with account and password (empty field, wrong password), reset the password by phone and by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * One test method, because every later section reuses the users, codes and passwords that
     * earlier sections created.
     */
    @Test
    public void registerLoginAndResetPassword() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        run.call("doBindUObj", "GameManager");
        // The first login goes through the Google sign-in flow and is counted as login 1, so the
        // forms below are reached from an existing session.
        run.call("doLogin", "");
        playGoogleSignIn(run, false);
        waitLogin(run, 1);

        // register with phone
        openLoginForm(run);
        // On the entry form this id opens JoinWithPhoneForm; the same id on that form is its
        // submit button, so the second click submits the empty fields.
        run.click("mosdk_id_join");
        assertTrue(form() instanceof JoinWithPhoneForm);
        run.click("mosdk_id_join");
        waitToast(run, "Please enter a new account name.");
        run.type("mosdk_et_user", "phoneuser1");
        run.type("mosdk_et_pwd1", "secret1");
        run.type("mosdk_et_pwd2", "secret1");
        run.type("mosdk_et_phone_number", "5550001");
        // Picking entry 1 sets the prefix to "+1", so the full number becomes "+15550001", the key
        // the stub server files the sent code under.
        pickPhoneCode(run, "mosdk_select_phone_precode_btn", 1);
        assertEquals("+1", ((TextView) run.find("mosdk_select_phone_precode_btn")).getText().toString());
        run.click("mosdk_send_phone_check_number_btn");
        assertTrue(run.waitFor(() -> SdkServer.lastCode("+15550001") != null, 5000));
        String code = SdkServer.lastCode("+15550001");
        // Types a code sure to differ from the real one: if the server sent 111111 the test types
        // 222222, otherwise 111111.
        run.type("mosdk_et_phone_check_number", code.equals("111111") ? "222222" : "111111");
        run.click("mosdk_id_join");
        waitToast(run, "Wrong verification code.");
        run.type("mosdk_et_phone_check_number", code);
        run.click("mosdk_id_join");
        // Only the correct code completes registration, and the new account becomes the current
        // user.
        waitLogin(run, 2);
        assertEquals("phoneuser1", sdk.getUser().getName());

        // register with e-mail, with a random account name from the server
        openLoginForm(run);
        run.click("mosdk_id_join");
        run.click("mosdk_show_join_with_eamil_btn");
        // The quick-account button fills the account field from the server after a delay, so the
        // test polls until the field is non-empty before reading it.
        run.click("mosdk_get_quick_account");
        assertTrue(run.waitFor(() -> ((TextView) run.find("mosdk_et_user")).getText().length() > 0, 5000));
        // This server-made name is the account used later for password login and for the e-mail
        // reset.
        String mailUser = ((TextView) run.find("mosdk_et_user")).getText().toString();
        run.type("mosdk_et_pwd1", "secret2");
        run.type("mosdk_et_pwd2", "secret2");
        run.type("mosdk_et_email", "mail@example.com");
        run.click("mosdk_id_join");
        waitLogin(run, 3);
        assertEquals(mailUser, sdk.getUser().getName());

        // account and password: empty field, wrong password, right password
        openLoginForm(run);
        // The footer button of the remembered-users list leads to the account-and-password fields
        // used below.
        run.click("mosdk_login_form_logged_users_listview_footer_btn");
        run.click("mosdk_id_login");
        waitToast(run, "Please enter your account.");
        run.type("mosdk_et_user", mailUser);
        run.type("mosdk_et_pwd", "wrongpw");
        run.click("mosdk_id_login");
        waitToast(run, "Wrong password.");
        // The wrong password adds no success; the count stays at 3, the last value waited for.
        assertEquals(3, LoginPlayer.loginSuccesses(run));
        run.type("mosdk_et_pwd", "secret2");
        run.click("mosdk_id_login");
        waitLogin(run, 4);
        assertEquals(mailUser, sdk.getUser().getName());

        // reset the password by phone: wrong code, then the code → new password → logged in
        openLoginForm(run);
        // Password recovery starts on the phone verification form; the e-mail form is reached only
        // through a further button.
        run.click("mosdk_id_find_password_btn");
        assertTrue(form() instanceof DLVerificationPhoneForm);
        run.type("mosdk_et_account", "phoneuser1");
        run.type("mosdk_et_phone_number", "5550001");
        pickPhoneCode(run, "mosdk_find_password_phone_code_btn", 1);
        run.click("mosdk_find_password_send_check_number_btn");
        // Waits until the stored code for this number differs from the registration code, so
        // resetCode is the one sent for this recovery.
        assertTrue(run.waitFor(() -> !code.equals(SdkServer.lastCode("+15550001")), 5000));
        String resetCode = SdkServer.lastCode("+15550001");
        run.type("mosdk_et_check_number", resetCode.equals("111111") ? "222222" : "111111");
        run.click("mosdk_send_check_number_to_mo_server_btn");
        waitToast(run, "Wrong verification code.");
        run.type("mosdk_et_check_number", resetCode);
        run.click("mosdk_send_check_number_to_mo_server_btn");
        // A correct code moves on to DLResetPWForm, where the new password is entered twice.
        assertTrue(run.waitFor(() -> form() instanceof DLResetPWForm, 5000));
        run.type("mosdk_pw_account", "newpass1");
        run.type("mosdk_pw_account_repeat", "newpass1");
        run.click("mosdk_reset_password_btn");
        // Saving the new password also logs the player in, which is counted as login 5.
        waitLogin(run, 5);
        assertEquals("phoneuser1", sdk.getUser().getName());

        // reset the password by e-mail
        openLoginForm(run);
        run.click("mosdk_id_find_password_btn");
        // This button switches recovery from phone to e-mail, and the mail address then takes the
        // place of the phone number.
        run.click("mosdk_find_password_use_email_check_btn");
        assertTrue(form() instanceof DLVerificationEmailForm);
        run.type("mosdk_et_account", mailUser);
        run.type("mosdk_et_mail", "mail@example.com");
        run.click("mosdk_find_password_send_check_number_btn");
        assertTrue(run.waitFor(() -> SdkServer.lastCode("mail@example.com") != null, 5000));
        run.type("mosdk_et_check_number", SdkServer.lastCode("mail@example.com"));
        run.click("mosdk_send_check_number_to_mo_server_btn");
        assertTrue(run.waitFor(() -> form() instanceof DLResetPWForm, 5000));
        run.type("mosdk_pw_account", "newpass2");
        run.type("mosdk_pw_account_repeat", "newpass2");
        run.click("mosdk_reset_password_btn");
        waitLogin(run, 6);
        assertEquals(mailUser, sdk.getUser().getName());

        // the new password logs in, the old one no more
        openLoginForm(run);
        run.click("mosdk_login_form_logged_users_listview_footer_btn");
        run.type("mosdk_et_user", mailUser);
        run.type("mosdk_et_pwd", "secret2");
        run.click("mosdk_id_login");
        // After the e-mail reset, the old "secret2" is refused and only "newpass2" logs in.
        waitToast(run, "Wrong password.");
        run.type("mosdk_et_pwd", "newpass2");
        run.click("mosdk_id_login");
        waitLogin(run, 7);
        assertNotNull(sdk.getUser());
        // The verification codes above must have left messages in the stub server's sent list.
        assertFalse(SdkServer.sentMessages().isEmpty());
    }
}
