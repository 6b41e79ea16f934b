/*
 * Drives a started game through seven reportData calls and the SDK's server-selected, role-created
 * and tutorial-passed calls. It waits until app 10001 holds at least ten dots. Each expected name
 * must appear both among the server's dots and as the first word of an AppsFlyer event. The final
 * exact count proves that no extra dot arrived.
 */
package com.sytevo.lantian.vhaiw.hytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.SyteVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.SdkServer;

/** The game's reportData types and the SDK's own steps reach the server's dot API and AppsFlyer. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Test
    public void eventsReachDotApiAndAppsFlyer() throws Exception {
        GameRun run = GameRun.start();
        run.call("doBindUObj", "GameManager");
        // Type 10 carries languageType 2, and type 7 is there so the final count can show that an
        // unknown type adds nothing.
        String[] types = {"{\"type\":3}", "{\"type\":4}", "{\"type\":5}", "{\"type\":6}", "{\"type\":9}",
                "{\"type\":10,\"languageType\":2}", "{\"type\":7}"};
        for (String type : types) run.call("reportData", type);
        SyteVo sdk = SyteVo.shared();
        sdk.gameServerSelected(run.app);
        sdk.gameRoleCreated(run.app);
        sdk.theNoviceTutorialHasPassed(run.app);

        String[] names = {"7-light2", "4-AnimationStart", "5-AnimationEnd", "11-Server", "12-Loading", "9-undermark",
                "10-1-language-EN", "gameserver", "role", "novicetutorial"};
        // The wait uses >= so a surplus dot cannot hang it; the exact count at the end catches any
        // surplus instead.
        assertTrue(run.waitFor(() -> SdkServer.dots("10001").size() >= names.length, 5000));
        List<String> dots = SdkServer.dots("10001");
        List<String> tracked = AppsFlyerLib.getTrackedEvents();
        for (String name : names) {
            assertTrue(name, dots.contains(name));
            assertTrue(name, tracked.stream().anyMatch(e -> e.startsWith(name + " ")));
        }
        // the unknown type 7 sends nothing
        assertEquals(names.length, dots.size());
    }
}
