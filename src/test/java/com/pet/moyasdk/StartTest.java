package com.pet.moyasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.LocaleList;

import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.service.AasConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import stubserver.SdkServer;

/** Jobs of the start: initialise from the config server, answer the game's bind, forward the lifecycle, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsInitialisesAndAnswersTheGame() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        assertEquals(1, sdk.aasClient.getInitResult());
        // Each named plugin must be registered under its package's Plugin class. The id is the
        // assertion message, so a failure names the missing plugin.
        for (String id : new String[] {"ptkj", "wyzf", "garrimex", "floatwindow", "hytracker", "gamecore", "imageloader",
                "google", "appsflyer"}) {
            assertNotNull(id, sdk.getPlugin("com.sytevo.lantian.vhaiw." + id + ".Plugin"));
        }
        assertNotNull(sdk.getPlugin("com.sytevo.lantian.vhaiw.facebook.Plugin"));

        // a second start refreshes the cached config from the server
        SdkServer.app("10001").put("initResult", 2);
        assertEquals(2, AasConfig.initialize(run.app).getInitResult());

        run.call("doBindUObj", "GameManager");
        assertTrue(run.unityMessages().contains("GameManager.OnMsg OnInitSuccess;{\"underMark\":1}"));
        assertTrue(run.waitFor(() -> SdkServer.dots("10001").contains("7-light2"), 3000));

        // a change of the system language goes through setLocale and recreates the activity in front
        Configuration config = new Configuration(run.game().getResources().getConfiguration());
        config.setLocale(Locale.KOREA);
        LocaleList.setDefault(new LocaleList(Locale.KOREA));
        MainHunterActivity before = run.game();
        // The change is delivered straight to the activity. After one step, run.game() must return
        // a new MainHunterActivity and the default locale must be Korean.
        before.onConfigurationChanged(config);
        run.step(300);
        assertTrue(run.game() != before);
        assertEquals(Locale.KOREA, Locale.getDefault());

        MainHunterActivity game = run.game();
        // Exit must finish the game's activity and start a MAIN intent that resolves to no
        // activity of this app. GameRun records that as an outside intent with a null data string.
        run.call("Exit", "");
        assertTrue(game.isFinishing());
        assertTrue(run.shown.contains("intent: android.intent.action.MAIN null"));
    }
}
