package com.pet.moyasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytevo.lantian.vhaiw.QKInitCallBack;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ZRError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The config server is down: initialisation fails with its reason and nothing crashes; the game is still answered. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
    @Test
    public void serverDownFailsInitWithoutCrash() throws Exception {
        List<ZRError> failures = new ArrayList<>();
        // The delegate is set before launch so the failure raised during the start is captured.
        // launch only waits up to five seconds for the client and then goes on.
        SyteVo.shared().setInitDelegate(new QKInitCallBack() {
            public void initSuccess(SyteVo platform) {}
            public void initFailure(ZRError error) { failures.add(error); }
        });
        GameRun run = new GameRun();
        run.launch();
        assertNull(SyteVo.shared().aasClient);
        // Exactly one failure must arrive, and its code must be 100102.
        assertEquals(1, failures.size());
        assertEquals(100102, failures.get(0).getCode());
        run.call("doBindUObj", "GameManager");
        // The bind is answered with OnInitSuccess and an empty JSON object even though
        // initialisation failed.
        assertTrue(run.unityMessages().contains("GameManager.OnMsg OnInitSuccess;{}"));
    }
}
