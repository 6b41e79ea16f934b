package com.sytevo.lantian.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSONArray;
import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.DLActivityDialog;
import com.sytevo.lantian.vhaiw.HNWLoaderActivity;
import com.sytevo.lantian.vhaiw.MKShare;
import com.sytevo.lantian.vhaiw.QDShareType;
import com.sytevo.lantian.vhaiw.ResultCallback2;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.TQGameUser;
import com.sytevo.lantian.vhaiw.ZRError;
import com.sytevo.lantian.vhaiw.activitymode.ActivityMode1;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkServer;

/**
 * The panel's web activity tab (model1) and Share's activity dialogs (model2, model3 in
 * DLActivityDialog, ActivityMode1): each tells the server (/platform/activity/commonacitvity) and opens its page in
 * HNWLoaderActivity; an activity the server no longer runs answers ret != 0 and the player is told.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookActivityPagesTest {
    @Test
    public void activityPagesOpen() throws Exception {
        GameRun run = GameRun.start();
        Player.track(run);
        run.call("doBindUObj", "GameManager");
        Player.login(run, true);
        Player.enterGame(run);

        // model1: the panel's "Event" tab, its "Go" button
        run.call("doOtherCall", "2");
        // doOtherCall with "2" must bring up the panel, and the test waits until the view
        // mosdk_facebook_header shows "Event".
        assertTrue(run.waitFor(() -> Player.showing(run, "mosdk_facebook_header", "Event"), 5000));
        run.tap("Event");
        // its picture: the configured mosdk_model_model1_image, from the server
        SnsViewForm panel = (SnsViewForm) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SnsViewForm).findFirst().get();
        // The Event tab is the fourth entry of the panel's content tabs, and its first child is
        // cast to the picture button.
        ImageButton picture = (ImageButton) panel.getContentTab().get(3).getChildAt(0);
        // The test waits for the picture's drawable before tapping Go.
        assertTrue(run.waitFor(() -> picture.getDrawable() != null, 5000));
        run.tap("Go");
        assertTrue(run.waitFor(() -> "https://127.0.0.1:18443/static/spring_event.html".equals(Player.webPage()), 5000));
        // Finishing the page makes GameRun destroy it on a later step, which leaves the game
        // activity in front again.
        Player.latest(HNWLoaderActivity.class).finish();

        // model2 and model3: Share's DLActivityDialog, its go button
        MKShare share = SyteVo.shared().getShare(QDShareType.Facebook);
        TQGameUser role = new TQGameUser("hero", "1", "en");
        Activity game = run.game();
        // The dialog is opened straight from Share with the role and a null last argument, without
        // going through the panel.
        share.showModel2View(game, SyteVo.shared().getUser(), role, null);
        assertTrue(run.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DLActivityDialog, 5000));
        // withText returns the topmost TextView showing that text in the front window. Here that
        // is this dialog, because front prefers a showing dialog over activities.
        assertEquals("Daily gift", GameRun.withText(run.front(), "Daily gift").getText().toString());
        run.click("mosdk_id_activity_model2_go_btn");
        assertTrue(run.waitFor(() -> "https://127.0.0.1:18443/static/daily_gift.html".equals(Player.webPage()), 5000));
        run.click("mosdk_id_activity_model2_close_btn");

        // the server no longer runs activity 103: it answers ret != 0, the player is told, the page still opens
        ((JSONArray) SdkServer.app("10001").get("activities")).remove("103");
        // The toast count is read first, so only a toast raised after this point can satisfy the
        // wait below.
        int toasts = ShadowToast.shownToastCount();
        share.showModel3View(game, SyteVo.shared().getUser(), role, null);
        // The model3 dialog is found under the mosdk_id_activity_model2 layout ids, so its title
        // is read from mosdk_id_activity_model2_title.
        assertTrue(run.waitFor(() -> Player.showing(run, "mosdk_id_activity_model2_title", "Weekend bonus"), 5000));
        run.click("mosdk_id_activity_model2_go_btn");
        assertTrue(run.waitFor(() -> ShadowToast.shownToastCount() > toasts
                && "The server returned an unknown error.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(run.waitFor(() -> "https://127.0.0.1:18443/static/weekend_bonus.html".equals(Player.webPage()), 5000));
        run.click("mosdk_id_activity_model2_close_btn");

        // ActivityMode1: its go-to-activity button
        share.showActivityMode1View(game, SyteVo.shared().getUser(), role, null);
        assertTrue(run.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivityMode1, 5000));
        run.click("id_mosdk_activity_mode1_goto_activity_btn");
        // This test has opened four pages, one from each path, and the wait expects Player.count
        // to report four.
        assertTrue(run.waitFor(() -> "https://127.0.0.1:18443/static/spring_event.html".equals(Player.webPage())
                && Player.count(HNWLoaderActivity.class) == 4, 5000));

        // the visit's answer: its listener gets the server's data
        SyteVo.shared().presentUserCenter(game);
        assertTrue(run.waitFor(() -> QWActivity.getInstance() != null, 5000));
        List<Object> answers = new ArrayList<>();
        FacebookCommonHttp visit = new FacebookCommonHttp(QWActivity.getInstance());
        // Both outcomes are recorded, so a wrong answer fails the assertions below instead of only
        // timing out.
        visit.setCallback(new ResultCallback2() {
            public void onResult(int code, Object data) { answers.add(code + " " + data); }
            public void onError(ZRError error) { answers.add(error); }
        });
        visit.request("porax", "101", "com.zenmedex.porax", SyteVo.shared().getUser().getID(), "hero", "1");
        assertTrue(run.waitFor(() -> !answers.isEmpty(), 5000));
        assertEquals(1, answers.size());
        String answer = answers.get(0).toString();
        // The answer must have code 0 and data naming activity 101. The answer text itself is the
        // failure message.
        assertTrue(answer, answer.startsWith("0 {") && answer.contains("\"activityId\":\"101\""));
    }
}
