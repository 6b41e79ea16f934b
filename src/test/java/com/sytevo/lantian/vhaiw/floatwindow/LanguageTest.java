/*
 * Switches the configuration and the system locale list to Korean. It then checks that the default
 * locale follows and that the game activity is created again. Finally it logs in to open
 * QWActivity and checks that its resources carry the same locale.
 */
package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.LocaleList;

import com.pet.moyasdk.GameRun;
import com.pet.moyasdk.MainHunterActivity;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * A configuration change applies the system language (setLocale) and recreates the current
 * activity; QWActivity, opened after, runs in that language (attachBaseContext).
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Test
    public void systemLanguageApplies() throws Exception {
        GameRun run = GameRun.start();
        Player.track(run);
        run.call("doBindUObj", "GameManager");

        // Counted before the change, so a recreated activity shows up as a higher count
        // afterwards.
        int games = Player.count(MainHunterActivity.class);
        Configuration config = new Configuration(run.game().getResources().getConfiguration());
        config.setLocale(Locale.KOREA);
        // The system default is set along with the config, because the code under test reads the
        // system language, not only the passed configuration.
        LocaleList.setDefault(new LocaleList(Locale.KOREA)); // the system's language is now Korean
        run.game().onConfigurationChanged(config);
        run.step(300);
        assertEquals(Locale.KOREA, Locale.getDefault());
        assertTrue(Player.count(MainHunterActivity.class) > games);

        // No Google answer is given. The test only needs QWActivity to appear, not a finished
        // login.
        run.call("doLogin", "");
        assertTrue(run.waitFor(() -> QWActivity.getInstance() != null, 3000));
        assertEquals(Locale.KOREA, QWActivity.getInstance().getResources().getConfiguration().getLocales().get(0));
    }
}
