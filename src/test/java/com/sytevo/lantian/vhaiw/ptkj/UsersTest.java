/*
 * Walks one game run through SyteVo.login's form flow, where each section builds on the remembered
 * users left by the one before. The first call, with no user yet, shows TermsForm; after agreeing
 * it goes to LoginForm. Later calls open UsersForm, which lists remembered users whose count and
 * order are checked through Plugin. LoginForm's own users list can choose or delete an entry.
 * TAListForm and FeedbacksForm are opened directly through QWActivity.state.
 */
package com.sytevo.lantian.vhaiw.ptkj;

import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.form;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.openLoginForm;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.playGoogleSignIn;
import static com.sytevo.lantian.vhaiw.ptkj.LoginPlayer.waitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ptkj.ui.AboutForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.AccountManagerForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.LoginForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.SettingForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.TAListForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.TermsForm;
import com.sytevo.lantian.vhaiw.ptkj.ui.UsersForm;
import com.sytevo.lantian.vhaiw.ui.MOWebForm;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * SyteVo.login's terms (both pages, agree), the remembered users in UsersForm (settings,
 * about, choose, delete) and in LoginForm's list (choose, delete), the third-party list and the feedback list.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /**
     * Clicks of the form "id n" pick row n of that list, counted from 0.
     */
    @Test
    public void termsUsersSettingsAndAbout() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        run.call("doBindUObj", "GameManager");

        // terms first: both pages, then agree → LoginForm (no user yet) → guest
        sdk.login(run.game());
        // Each step(300) lets the posted UI work run before the test looks at the current form.
        run.step(300);
        assertTrue(form() instanceof TermsForm);
        // Each of the two links opens a MOWebForm, and back returns to the terms.
        run.click("mosdk_id_more1");
        assertTrue(form() instanceof MOWebForm);
        run.click("mosdk_id_back");
        assertTrue(form() instanceof TermsForm);
        run.click("mosdk_id_more2");
        assertTrue(form() instanceof MOWebForm);
        run.click("mosdk_id_back");
        run.click("mosdk_id_agree");
        // Once the terms are agreed, and still with no user, login goes to LoginForm.
        assertTrue(form() instanceof LoginForm);
        run.click("mosdk_id_guest");
        waitLogin(run, 1);
        LTUser guest = sdk.getUser();

        // the remembered users: UsersForm → add → Google
        sdk.login(run.game());
        // With a remembered user, a second login opens UsersForm and skips the terms.
        run.step(300);
        assertTrue(form() instanceof UsersForm);
        run.click("mosdk_id_add");
        assertTrue(form() instanceof LoginForm);
        run.click("mosdk_id_google_login_btn");
        playGoogleSignIn(run, true);
        waitLogin(run, 2);
        LTUser google = sdk.getUser();
        // Two remembered users now exist: the guest and the Google account.
        assertEquals(2, Plugin.getInstance().getUserCount());

        // UsersForm: settings → about, a user's details, delete the guest, enter with the first user
        sdk.login(run.game());
        run.step(300);
        run.click("mosdk_id_setting");
        assertTrue(form() instanceof SettingForm);
        // In SettingForm, row 1 opens AboutForm.
        run.click("mosdk_lv_items 1");
        assertTrue(form() instanceof AboutForm);
        assertEquals("Version " + sdk.getVersion(), ((TextView) run.find("mosdk_tv_version")).getText().toString());
        run.click("mosdk_id_back");
        run.click("mosdk_id_back");
        assertTrue(form() instanceof UsersForm);
        // In UsersForm, a row opens AccountManagerForm with that user's details.
        run.click("mosdk_lv_items 1");
        assertTrue(form() instanceof AccountManagerForm);
        run.click("mosdk_id_close");
        // Closing the account form leaves UsersForm, so login is called again to reopen it.
        sdk.login(run.game());
        run.step(300);
        ListView users = (ListView) run.find("mosdk_lv_items");
        assertEquals(2, users.getAdapter().getCount());
        // The row view is built straight from the adapter; the guest sits at row 1 and the Google
        // user at row 0, as the check after the delete confirms.
        View row = users.getAdapter().getView(1, null, users);
        assertTrue(((TextView) row.findViewById(id(run, "mosdk_users_item_name"))).getText().toString().contains(guest.getID()));
        // The delete button of a built row is clicked directly, since that view is not in the
        // window for run.click to find.
        row.findViewById(id(run, "mosdk_users_item_delete")).performClick();
        assertEquals(1, Plugin.getInstance().getUserCount());
        assertEquals(google.getID(), Plugin.getInstance().getUserAt(0).getID());
        // Enter logs in as the one user left, the Google account.
        run.click("mosdk_id_enter");
        waitLogin(run, 3);
        assertEquals(google.getID(), sdk.getUser().getID());

        // LoginForm's list: the guest again, then choose the Google user and delete the guest
        openLoginForm(run);
        // Logging in as guest again puts the guest back first in the remembered list.
        run.click("mosdk_id_guest");
        waitLogin(run, 4);
        openLoginForm(run);
        ListView list = (ListView) run.find("mosdk_login_form_logined_users_list_view");
        // The list view stays hidden until the arrow image is clicked.
        run.click("mosdk_login_form_logined_user_show_users_list_imageview");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Choosing row 1, the Google user, moves it to the front, so the guest moves to row 1.
        run.click("mosdk_login_form_logined_users_list_view 1");
        assertEquals(google.getID(), Plugin.getInstance().getUserAt(0).getID());
        TextView account = (TextView) run.find("mosdk_login_form_logined_user_item_account_textview");
        assertTrue(account.getText().toString().contains(google.getID()));
        View guestRow = list.getAdapter().getView(1, null, list);
        guestRow.findViewById(id(run, "mosdk_users_item_delete")).performClick();
        assertEquals(1, Plugin.getInstance().getUserCount());
        run.click("mosdk_id_login");
        waitLogin(run, 5);
        assertEquals(google.getID(), sdk.getUser().getID());

        // the third-party list and the feedback list: no form opens them, the SDK's activity can
        sdk.login(run.game());
        run.step(300);
        // No form links to TAListForm, so the SDK's activity is switched to it directly.
        QWActivity.getInstance().state(TAListForm.class, true);
        run.step(300);
        List<String> authIds = Arrays.asList(sdk.getAuthIds());
        ListView auths = (ListView) run.find("mosdk_lv_items");
        // The list holds one row per auth id, and the Google row is found by its position in
        // getAuthIds.
        assertEquals(authIds.size(), auths.getAdapter().getCount());
        run.click("mosdk_lv_items " + authIds.indexOf("auth.google"));
        playGoogleSignIn(run, true);
        waitLogin(run, 6);
        sdk.login(run.game());
        run.step(300);
        // FeedbacksForm is loaded by name, since it is not imported here.
        QWActivity.getInstance().state(Class.forName("com.sytevo.lantian.vhaiw.ptkj.ui.FeedbacksForm"), true);
        run.step(300);
        // No feedback has been sent yet, so its list is empty.
        assertEquals(0, ((ListView) run.find("mosdk_lv_items")).getAdapter().getCount());
        run.click("mosdk_id_add");
        // The add button opens FeedbackInfoForm, checked by simple class name for the same reason.
        assertEquals("FeedbackInfoForm", form().getClass().getSimpleName());
        // Two backs leave the feedback forms and land on the UsersForm they were opened over.
        run.click("mosdk_id_back");
        run.click("mosdk_id_back");
        assertTrue(form() instanceof UsersForm);
    }

    /**
     * Maps a view id name to its resource id in the app's package; Android returns 0 when no such
     * id exists.
     */
    private static int id(GameRun run, String name) {
        return run.app.getResources().getIdentifier(name, "id", run.app.getPackageName());
    }
}
