/*
 * Starts the test server and changes app 10001's dot app id in its app vars, then starts the game
 * and reports type 5. The test waits for the SDK to log the 11-Server event as failed. It then
 * checks that the server stored no dot, while AppsFlyer still received the event.
 */
package com.sytevo.lantian.vhaiw.hytracker;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.pet.moyasdk.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.SdkServer;

/** A dot the server refuses (an app id it does not know) is logged as failed; nothing crashes. */
@RunWith(RobolectricTestRunner.class)
public class DotRefusedTest {
    @Test
    public void refusedDotIsLoggedAsFailed() throws Exception {
        SdkServer.start();
        ((JSONObject) SdkServer.app("10001").get("appVars")).put("mosdk_morlia_app_id", "99999");
        GameRun run = GameRun.start();
        run.call("reportData", "{\"type\":5}");
        assertTrue(run.waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.contains("track event:11-Server failled")), 5000));
        // The refused dot leaves the server's list empty, but the AppsFlyer check below still
        // passes, so one channel failing does not stop the other.
        assertTrue(SdkServer.dots("10001").isEmpty());
        assertTrue(AppsFlyerLib.getTrackedEvents().stream().anyMatch(e -> e.startsWith("11-Server ")));
    }
}
