/*
 * Puts the app's version under control on the stub server before the game starts, then fetches the
 * status and logs in. The login must end in SmallGameActivity showing the configured page. No
 * OnLoginSuccess message may reach the game, and Back must be consumed there.
 */
package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.gamecore.smallGame.SmallGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SdkServer;

/**
 * The server's status check puts this version under control; with
 * mosdk_game_control_small_game_enable = Y the login ends in SmallGameActivity with the configured page, not in
 * the game's login success.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallGameTest {
    @Test
    public void underControlLoginOpensTheSmallGame() throws Exception {
        // The stub server's data is edited before GameRun.start, so the status request reads the
        // changed list.
        SdkServer.start();
        ((JSONArray) SdkServer.app("10001").get("controlledVersions")).add("1.0.7");
        GameRun run = GameRun.start();
        Player.track(run);
        run.call("doBindUObj", "GameManager");
        // The status must be fetched before login, and the one-second step gives the request time
        // to complete.
        SyteVo.shared().getStatusInforFromServer(run.game());
        run.step(1000);

        Player.login(run, true);
        assertTrue(run.waitFor(() -> Player.latest(SmallGameActivity.class) != null, 5000));
        SmallGameActivity game = Player.latest(SmallGameActivity.class);
        WebView page = game.findViewById(R.id.mosdk_game_control_small_game_webview);
        assertEquals("https://127.0.0.1:18443/static/small_game.html", shadowOf(page).getLastLoadedUrl());
        // The game side must not hear a login success while the small game replaces it.
        assertTrue(run.unityMessages().stream().noneMatch(m -> m.contains("OnLoginSuccess")));
        // A true return means the activity kept the Back key for itself.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
