package com.sytevo.lantian.vhaiw.ptkj;

import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.form;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.openLoginForm;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.playGoogleSignIn;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.waitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ptkj.ui.FeedbackForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.LoginForm;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Beside UsersTest: a login after a game entry, LoginForm's remembered users, and the feedback
 * form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormUsersTest {
    /**
     * A login after the game entered a server through the game-control listener, no longer set; LoginForm's account
     * name after a user is chosen from the list; the list of the name and password view deletes a user; feedback.
     */
    @Test
    public void loginAfterAGameEntryAndLoginFormUsers() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        run.call("doBindUObj", "GameManager");
        List<String> entered = new ArrayList<>();
        // While this listener is set, a login is reported to it and not to the game as a login
        // success.
        sdk.setmGameCoreListener((user, way) -> entered.add(user.getID()));
        run.call("doLogin", "");
        playGoogleSignIn(run, false);
        // The first login is counted here, not by waitLogin.
        assertTrue(run.waitFor(() -> entered.size() == 1, 8000));
        LTUser guest = sdk.getUser();
        // Cleared, so the next login is the game's first OnLoginSuccess; the listener stays at one
        // entry.
        sdk.setmGameCoreListener(null);
        openLoginForm(run);
        run.click("mosdk_id_google_login_btn");
        playGoogleSignIn(run, true);
        waitLogin(run, 1);
        assertEquals(1, entered.size());

        // LoginForm shows the Google user; the player picks the guest from the list and taps the account name
        openLoginForm(run);
        run.click("mosdk_login_form_logined_user_show_users_list_imageview");
        // Row 1 is the guest here; the list order decides which user a row is.
        run.click("mosdk_login_form_logined_users_list_view 1");
        run.click("mosdk_login_form_logined_user_item_account_textview");
        waitLogin(run, 2);
        assertEquals(guest.getID(), sdk.getUser().getID());

        // the name and password view, as after a refused token: its list deletes the Google user
        openLoginForm(run);
        HashMap<String, Object> args = new HashMap<>();
        // This name fills the view that asks for name and password.
        args.put("arg.user.name", guest.getName());
        QWActivity.getInstance().state(LoginForm.class, args);
        run.step(300);
        run.click("mosdk_login_form_et_user_show_users_list_imageview");
        ListView list = (ListView) run.find("mosdk_login_form_logined_users_list_view");
        // Builds row 1's view, which is the Google user here, and taps its delete button. Only the
        // guest stays remembered, and the form stays a LoginForm.
        list.getAdapter().getView(1, null, list).findViewById(id(run, "mosdk_users_item_delete")).performClick();
        assertEquals(1, Plugin.getInstance().getUserCount());
        assertEquals(guest.getID(), Plugin.getInstance().getUserAt(0).getID());
        assertTrue(form() instanceof LoginForm);

        // feedback written in sentences is taken: no error toast
        QWActivity.getInstance().state(FeedbackForm.class, true);
        run.step(300);
        run.type("mosdk_et_title", "Gems lost");
        run.type("mosdk_et_content", "My gems were gone after the update, please help.");
        // The count from before the tap, so any new toast shows.
        int toasts = ShadowToast.shownToastCount();
        run.click("mosdk_id_confirm");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static int id(GameRun run, String name) {
        // Returns 0 when no id has that name, and findViewById then finds nothing.
        return run.app.getResources().getIdentifier(name, "id", run.app.getPackageName());
    }
}
