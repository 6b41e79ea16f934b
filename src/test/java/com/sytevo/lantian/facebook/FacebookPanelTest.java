package com.sytevo.lantian.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.MKShare;
import com.sytevo.lantian.vhaiw.QDShareType;
import com.sytevo.lantian.vhaiw.SyteVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * doOtherCall 2 before login, then the Facebook panel with the server's data,
 * the like reward (twice), the share (and a cancelled one) and the invite, as one run of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookPanelTest {
    @Test
    public void panelLikeShareInvite() throws Exception {
        GameRun run = GameRun.start();
        run.call("doBindUObj", "GameManager");

        // 7: before login the panel does not open
        run.call("doOtherCall", "2");
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SnsViewForm));

        Player.login(run, true);
        Player.enterGame(run);

        // 1: the tabs of mosdk_activity_type, filled from /platform/activity/facebook/activity
        run.call("doOtherCall", "2");
        assertTrue(run.waitFor(() -> Player.showing(run, "mosdk_facebook_bottom_content", "Like"), 5000));
        SnsViewForm panel = (SnsViewForm) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SnsViewForm).findFirst().get();
        ViewGroup header = (ViewGroup) run.find("mosdk_facebook_header");
        List<String> tabs = new ArrayList<>();
        // The header holds only Buttons, in tab order.
        for (int i = 0; i < header.getChildCount(); i++) tabs.add(((Button) header.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("Like", "Share", "Invite", "Event"), tabs);
        // Both values come from the stub server's activity data. The nmax of 10 for "3" is the 10
        // shown as "Invited 0/10".
        assertEquals(1, panel.getActData().get("1").getFbLike());
        assertEquals(10, panel.getActData().get("3").getNmax());

        // 3: the first like is rewarded, the second is already received
        tapForToast(run, "Like", "Done, thank you!");
        // The second like is answered by the server as already received.
        tapForToast(run, "Like", "You have already received this reward.");

        // 2: share the configured link; the server is told, then the success text; a cancelled share says so
        run.tap("Share");
        tapForToast(run, "Share", "Done, thank you!");
        // Set just before the tap, so only the next share is cancelled.
        ShareDialog.cancelNextShare();
        tapForToast(run, "Share", "Cancelled.");

        // 4: the invite tab shows the rewards and the progress; the invited ids go to the server, the rewards update
        run.tap("Invite");
        assertEquals("Invited 0/10", withText(run, "mosdk_facebook_bottom_content", "Invited 0/10").getText().toString());
        TextView firstTarget = (TextView) run.find("mosdk_facebook_invite_detail_target");
        assertEquals("Invite 1 friends", firstTarget.getText().toString());
        // Before any invite no reward entry is held.
        assertTrue(panel.getActData().get("3").getUreward().isEmpty());
        // The friends the stub invite dialog returns are picked before the invite button is
        // pressed.
        GameRequestDialog.pickFriends("fb-friend-1", "fb-friend-2");
        run.find("mosdk_facebook_invite_detail_button").performClick();
        assertTrue(run.waitFor(() -> !panel.getActData().get("3").getUreward().isEmpty(), 5000));
        // After the two ids are sent, the list holds one entry, 0.
        assertEquals(Arrays.asList(0), panel.getActData().get("3").getUreward());

        // the game asks whether the panel is open, and closes it
        MKShare share = SyteVo.shared().getShare(QDShareType.Facebook);
        assertTrue(share.checkSnsView());
        share.closeSnsView();
        // The close is given time to take effect before isShowing is read.
        run.step(300);
        assertFalse(panel.isShowing());
        assertFalse(share.checkSnsView());
    }

    private static TextView withText(GameRun run, String inId, String text) {
        return GameRun.withText(run.find(inId), text);
    }

    /** Taps the panel's button showing that text and waits for the toast the answer brings. */
    private static void tapForToast(GameRun run, String button, String toast) {
        // Counted before the tap, so an earlier toast with the same text cannot satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        run.tap(button);
        assertTrue("toast \"" + toast + "\", last: " + ShadowToast.getTextOfLatestToast(), run.waitFor(
                () -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
