package com.sytevo.lantian.facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExploreFbTest {
    @Test
    public void explore() throws Exception {
        GameRun run = GameRun.start();
        run.call("doBindUObj", "GameManager");
        run.call("doOtherCall", "2");
        System.out.println("XX before login " + run.shown);
        run.call("doLogin", "");
        run.waitFor(() -> run.shown.contains("intent: com.google.android.gms.auth.GOOGLE_SIGN_IN null"), 3000);
        Activity qw = QWActivity.getInstance();
        ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(qw).getNextStartedActivityForResult();
            System.out.println("XX for result " + r);
        } while (r != null && !"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(r.intent.getAction()));
        shadowOf(qw).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
        run.waitFor(() -> SyteVo.shared().userHasLogged(), 5000);
        run.step(1000);
        System.out.println("XX after login " + run.shown + " " + run.unityMessages() + " " + SyteVo.shared().getUser());
        run.call("reportData", "{\"type\":1,\"serverId\":\"1\",\"drname\":\"hero\"}");
        run.call("doOtherCall", "2");
        run.step(2000);
        System.out.println("XX panel " + run.shown + " front=" + run.front());
    }
}
