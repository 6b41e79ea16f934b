package com.pet.moyasdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytevo.lantian.vhaiw.SyteVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config server is down: initialisation fails without a crash, and the game is still answered. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
    @Test
    public void serverDownFailsInitWithoutCrash() throws Exception {
        GameRun run = new GameRun();
        run.launch();
        assertNull(SyteVo.shared().aasClient);
        run.call("doBindUObj", "GameManager");
        assertTrue(run.unityMessages().contains("GameManager.OnMsg OnInitSuccess;{}"));
    }
}
