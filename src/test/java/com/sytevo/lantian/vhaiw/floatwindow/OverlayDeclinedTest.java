package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;

import stubserver.SdkServer;

/**
 * The float window's start when the player declines the overlay: no float window comes up. Allowed later, with no
 * mosdk_fw_types configured, the button comes up and a tap opens its (empty) menu.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayDeclinedTest {
    @Test
    @SuppressWarnings("unchecked")
    public void declinedThenNoMenuTypes() throws Exception {
        SdkServer.start();
        ((Map<String, Object>) SdkServer.app("10001").get("appVars")).remove("mosdk_fw_types");
        GameRun run = GameRun.start();
        run.call("doBindUObj", "GameManager");
        Player.login(run, true);
        Player.enterGame(run);
        // Declining the overlay must leave no float window at all.
        run.answer("cancel");
        assertNull(run.floatWindow());

        // Grants the overlay, so the second game entry shows the button without asking again.
        ShadowSettings.setCanDrawOverlays(true);
        Player.enterGame(run);
        // Gives the button time to come up before it is looked up and tapped.
        run.step(300);
        FloatLayout button = run.floatWindow();
        run.tapFloat();
        // The menu opens even though it has no items.
        assertEquals(View.VISIBLE, button.findViewById(R.id.id_mosdk_floatwindow_menu).getVisibility());
    }
}
