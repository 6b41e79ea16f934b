/*
 * Drives every float-menu item in one logged-in run. The overlay is shown first, then each item is
 * picked by its title, and the screen it opens is looked up among the dialogs or the tracked
 * activities, checked, and closed before the next pick. Closing matters for two reasons: choose()
 * taps titles in whatever window is in front, and showing() looks for the newest dialog of a class
 * that is still showing.
 */
package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.facebook.SnsViewForm;
import com.sytevo.lantian.vhaiw.AnnouncementDialog;
import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.activitymode.ActivityMode1;
import com.sytevo.lantian.vhaiw.ptkj.ui.AccountManagerForm;

import net.garrimex.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The float menu's items (mosdk_fw_types uc,cs,sv,a,f,ca): the user centre, the stored-value page
 * closed by its button, the announcement with its tabs, the Facebook panel, the activity page, the help centre.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        GameRun run = GameRun.start();
        // Tracking has to start before login so that the SupportActivity opened at the end is
        // recorded for Player.latest.
        Player.track(run);
        run.call("doBindUObj", "GameManager");
        Player.login(run, true);
        // Enters the game and accepts the overlay prompt; without this there is no float button
        // for tapFloat to hit.
        Overlay.show(run);

        // sv: the stored-value web page, closed by its button
        choose(run, "Top up");
        // Waits up to 5 s for a showing SupportDialog. If none appears, the assertion fails and
        // names the class.
        Dialog sv = latest(run, SupportDialog.class);
        WebView page = sv.findViewById(R.id.id_mosdk_fw_sv_webview);
        assertEquals("https://127.0.0.1:18443/static/topup.html", shadowOf(page).getLastLoadedUrl());
        run.click("id_mosdk_fw_sv_close_button");
        // The close button must dismiss the dialog, not only hide the web view.
        assertTrue(!sv.isShowing());

        // uc: the user centre
        choose(run, "Account");
        // Only waits for the form to appear. The returned form is not needed.
        latest(run, AccountManagerForm.class);
        run.click("mosdk_id_close");

        // f: the Facebook panel
        choose(run, "Facebook");
        latest(run, SnsViewForm.class);
        // The panel's header tabs are filled after the server's reply, so the test polls for them
        // instead of checking at once.
        assertTrue(run.waitFor(() -> Player.showing(run, "mosdk_facebook_header", "Invite"), 5000));
        run.click("mosdk_facebook_close");

        // ca: the activity page
        choose(run, "Events");
        Dialog ca = latest(run, ActivityMode1.class);
        assertEquals("Join", ((TextView) ca.findViewById(R.id.id_mosdk_activity_mode1_goto_activity_btn)).getText().toString());
        run.click("id_mosdk_activity_close_activity_btn");

        // a: the announcement, its tabs from mosdk_announcement_items
        choose(run, "News");
        Dialog a = latest(run, AnnouncementDialog.class);
        TextView content = a.findViewById(R.id.mosdk_id_announcement_content_texview);
        assertEquals("Welcome to porax. Server 1 is open.", content.getText().toString());
        ListView tabs = a.findViewById(R.id.mosdk_id_announcement_content_items_listview);
        // The adapter holds one row per entry in mosdk_announcement_items, which is three in the
        // stub server's data.
        assertEquals(3, tabs.getAdapter().getCount());
        // The menu is closed at this point, so the "Events" tap reaches the announcement's tab,
        // not the menu item of the same title.
        run.tap("Events");
        assertEquals("The spring event runs all month.", content.getText().toString());
        run.click("mosdk_id_announcement_form_header_close_button");

        // cs: the help centre
        choose(run, "Help");
        assertTrue(run.waitFor(() -> Player.latest(SupportActivity.class) != null, 5000));
        String help = textOf(Player.latest(SupportActivity.class));
        // The full help text is passed as the failure message, so a mismatch shows what the screen
        // actually said.
        assertTrue(help, help.startsWith("All FAQ sections"));
        assertTrue(help, help.contains("User: 100001, server: 1, name: hero"));
    }

    /** The player opens the menu and picks the item with that title. */
    private static void choose(GameRun run, String title) {
        // The first tap opens the menu and the second picks the item. The short step lets the
        // picked screen start opening before the caller waits for it.
        run.tapFloat();
        run.tap(title);
        run.step(200);
    }

    /**
     * Polls showing() until it finds a match, then calls it again for the result. On timeout the
     * assertion fails before any null can be returned.
     */
    private static <T extends Dialog> T latest(GameRun run, Class<T> type) {
        assertTrue(type.getSimpleName(), run.waitFor(() -> showing(type) != null, 5000));
        return showing(type);
    }

    /**
     * Scans every dialog shown during the run, from newest to oldest, and skips dismissed ones. An
     * earlier instance of the same class that was already closed is therefore never returned.
     * Returns null when nothing matches.
     */
    private static <T extends Dialog> T showing(Class<T> type) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    private static String textOf(SupportActivity activity) {
        // Assumes the screen's first content child is a TextView; any other view throws
        // ClassCastException.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
