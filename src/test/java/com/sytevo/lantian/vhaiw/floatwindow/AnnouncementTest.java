package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.vhaiw.AnnouncementDialog;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.TipDialog;
import com.sytevo.lantian.vhaiw.ui.QWActivity;
import com.sytevo.lantian.vhaiw.ui.WFAlterBgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.SdkServer;

/**
 * SyteVo.showAnnouncement and showUpdatelTips show what the AAS values say: the announcement
 * (directly with a close listener, its items read one by one, or in WFAlterBgActivity), and the update tip (no
 * cancel button configured), which blocks Back and whose button opens the link.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    @Test
    @SuppressWarnings("unchecked")
    public void announcementAndUpdateTip() throws Exception {
        // The stub server's values are changed before GameRun.start, so the SDK reads the changed
        // ones.
        SdkServer.start();
        Map<String, Object> vars = (Map<String, Object>) SdkServer.app("10001").get("appVars");
        // Without this title the update tip has no cancel button.
        vars.remove("mosdk_tip_logic_cancle_btn_title");
        StringBuilder items = new StringBuilder("News");
        // i runs from 1 to 29: "News" plus "Item 1" to "Item 29" makes 30 entries. Each item i
        // gets its text under mosdk_announcement_content_i.
        for (int i = 1; i < 30; i++) {
            items.append(",Item ").append(i);
            vars.put("mosdk_announcement_content_" + i, "Text of item " + i);
        }
        vars.put("mosdk_announcement_items", items.toString());
        GameRun run = GameRun.start();
        Player.track(run);
        run.call("doBindUObj", "GameManager");
        Player.login(run, true);
        SyteVo sdk = SyteVo.shared();

        // the announcement with a close listener: shown at once, the listener hears the close
        boolean[] closed = {false};
        // With a listener the dialog is shown at once over the game.
        assertTrue(sdk.showAnnouncement(run.game(), v -> closed[0] = true));
        run.step(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnnouncementDialog);
        assertEquals("Announcements", ((TextView) run.find("mosdk_id_announcement_form_headr_title_textview")).getText().toString());
        // more items than the list shows: the player taps one, scrolls down and taps another; each is read
        ListView list = (ListView) run.find("mosdk_id_announcement_content_items_listview");
        // Fewer than 30 rows laid out means the list scrolls, so Item 27 needs the scroll below
        // before it can be tapped.
        assertTrue(list.getChildCount() < 30);
        TextView content = (TextView) run.find("mosdk_id_announcement_content_texview");
        run.tap("Item 2");
        assertEquals("Text of item 2", content.getText().toString());
        // Scrolls down so that row 27 gets laid out.
        list.setSelection(25);
        run.step(300);
        run.tap("Item 27");
        assertEquals("Text of item 27", content.getText().toString());
        run.click("mosdk_id_announcement_form_header_close_button");
        assertTrue(closed[0]);

        // without a listener: in WFAlterBgActivity
        assertTrue(sdk.showAnnouncement(run.game(), null));
        // Without a listener the dialog comes up in a new WFAlterBgActivity.
        assertTrue(run.waitFor(() -> Player.latest(WFAlterBgActivity.class) != null
                && ShadowDialog.getLatestDialog() instanceof AnnouncementDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        run.click("mosdk_id_announcement_form_header_close_button");
        Player.latest(WFAlterBgActivity.class).finish();

        // the update tip, over the SDK's screen (the user centre): Back does not close it, its button opens the link
        sdk.presentUserCenter(run.game());
        assertTrue(run.waitFor(() -> QWActivity.getInstance() != null, 5000));
        assertTrue(sdk.showUpdatelTips(QWActivity.getInstance(), sdk.getUser()));
        // Two WFAlterBgActivity instances: the announcement's above and the tip's.
        assertTrue(run.waitFor(() -> Player.count(WFAlterBgActivity.class) == 2 && ShadowDialog.getLatestDialog() instanceof TipDialog, 5000));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("A new version of the game is ready.", ((TextView) run.find("id_mosdk_u_tip_content_textView")).getText().toString());
        // Back is tried on both the dialog and its activity. true from onKeyDown means the key was
        // taken, and neither closes.
        tip.onBackPressed();
        WFAlterBgActivity background = Player.latest(WFAlterBgActivity.class);
        assertTrue(background.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(tip.isShowing());
        assertFalse(background.isFinishing());
        run.click("id_mosdk_u_tip_ok_button");
        assertTrue(run.shown.contains("intent: android.intent.action.VIEW https://127.0.0.1:18443/static/update.html"));
    }
}
