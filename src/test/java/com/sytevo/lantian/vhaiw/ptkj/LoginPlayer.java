package com.sytevo.lantian.vhaiw.ptkj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.ptkj.ui.AccountManagerForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.LoginForm;
import com.sytevo.lantian.vhaiw.ui.BaseForm;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The player's part in the login tests, beside GameRun's clicks and typing. */
final class LoginPlayer {
    private LoginPlayer() {
    }

    /** The player answers the Google sign-in screen the SDK started: signs in, or backs out. */
    static void playGoogleSignIn(GameRun run, boolean signIn) {
        // A one-slot array, because the lambda below can only capture effectively final locals but
        // has to hand the match back out.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(run.waitFor(() -> {
            Activity activity = QWActivity.getInstance();
            ShadowActivity.IntentForResult next;
            // This drains every intent started for a result and keeps the last one with request
            // code 4660. Intents drained here are gone for later callers.
            while (activity != null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.requestCode == 4660) started[0] = next;
            }
            return started[0] != null;
        }, 5000));
        Intent intent = started[0].intent;
        // Signing in answers with the same intent as its data. Backing out answers with an empty
        // Intent.
        shadowOf(QWActivity.getInstance()).receiveResult(intent,
                signIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, signIn ? intent : new Intent());
        run.step(300);
    }

    /** How many OnLoginSuccess the game got. */
    static long loginSuccesses(GameRun run) {
        // This counts every matching message since the run started, so the n passed to waitLogin
        // is a running total, not a per-step count.
        return run.unityMessages().stream().filter(m -> m.startsWith("GameManager.OnMsg OnLoginSuccess;")).count();
    }

    /** Waits for the n-th OnLoginSuccess. */
    static void waitLogin(GameRun run, long n) {
        assertTrue("OnLoginSuccess #" + n, run.waitFor(() -> loginSuccesses(run) == n, 8000));
    }

    /** Waits for a toast with that text. */
    static void waitToast(GameRun run, String text) {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing before any toast appears.
        assertTrue("toast " + text, run.waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
    }

    /** The game opens the user centre (doLogout) and the player switches account: LoginForm. */
    static void openLoginForm(GameRun run) throws Exception {
        run.call("doLogout", "");
        assertTrue(run.waitFor(() -> form() instanceof AccountManagerForm, 3000));
        run.click("mosdk_id_account_manager_switch_account_btn");
        assertTrue(run.waitFor(() -> form() instanceof LoginForm, 3000));
    }

    /** The form in front in the SDK's newest activity. */
    static BaseForm form() {
        QWActivity activity = QWActivity.getInstance();
        // Null while no SDK activity exists. The instanceof checks on this value are then simply
        // false.
        return activity == null ? null : activity.getForm();
    }

    /** The player taps the area-code button and picks that row of the picker, then OK. */
    static void pickPhoneCode(GameRun run, String buttonId, int row) {
        run.click(buttonId);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(row);
        // Clicking an item only selects the row. The positive button confirms the choice.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.step(100);
    }
}
