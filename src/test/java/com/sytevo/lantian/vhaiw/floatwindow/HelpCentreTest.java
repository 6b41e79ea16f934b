/*
 * Logs in and enters the game so the player's server and role are reported, then opens the help
 * centre and then the support chat. Each call must create exactly one more SupportActivity, whose
 * single text states the options the screen was opened with and the identity it received.
 */
package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;

import net.garrimex.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * doOtherCall 1 (help centre) and doOtherCall 3 (support chat) bring up the help SDK's screen
 * after its initialisation callback, with the player's identity sent by submitGameUserInfor (reportData type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {
    @Test
    public void helpCentreAndChat() throws Exception {
        GameRun run = GameRun.start();
        // Tracking starts before any call, so count() sees both activities.
        Player.track(run);
        run.call("doBindUObj", "GameManager");
        Player.login(run, true);
        Player.enterGame(run);

        run.call("doOtherCall", "1");
        assertTrue(run.waitFor(() -> Player.count(SupportActivity.class) == 1, 5000));
        assertEquals("All FAQ sections, conversation offered: ALWAYS, starts with BOT_SUPPORT, human support button in the bot page\n"
                + "User: 100001, server: 1, name: hero", text(Player.latest(SupportActivity.class)));

        run.call("doOtherCall", "3");
        // The count expected here is 2, because the help-centre activity created first stays in
        // the tracked list.
        assertTrue(run.waitFor(() -> Player.count(SupportActivity.class) == 2, 5000));
        assertEquals("Conversation: starts with BOT_SUPPORT, human support button in the bot page\n"
                + "User: 100001, server: 1, name: hero", text(Player.latest(SupportActivity.class)));
    }

    /**
     * Reads the first child of the content view, which the checks expect to be a TextView.
     */
    private static String text(SupportActivity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
