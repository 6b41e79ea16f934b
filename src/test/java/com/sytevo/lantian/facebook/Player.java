package com.sytevo.lantian.facebook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.SyteVo;

import java.util.ArrayList;
import java.util.List;

/** The player's steps the Facebook and float window tests share: logging in, entering the game, finding texts. */
public final class Player {
    static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /**
     * Static and never cleared, so it keeps finished activities too; latest() can return one that
     * has already finished.
     */
    private static final List<Activity> created = new ArrayList<>();

    private Player() {
    }

    /** Keeps every activity created from now on, for latest(). */
    public static void track(GameRun run) {
        // Only creations after this registration are seen.
        run.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /** The newest activity of that class created since track(), or null. */
    public static <T extends Activity> T latest(Class<T> type) {
        // Walks backwards so the newest match wins.
        for (int i = created.size() - 1; i >= 0; i--) {
            if (type.isInstance(created.get(i))) return type.cast(created.get(i));
        }
        return null;
    }

    /** How many activities of that class were created since track(). */
    public static int count(Class<? extends Activity> type) {
        int n = 0;
        for (Activity a : created) if (type.isInstance(a)) n++;
        return n;
    }

    /** The page the newest in-app web page (HNWLoaderActivity) loaded. */
    public static String webPage() {
        Activity page = latest(com.sytevo.lantian.vhaiw.HNWLoaderActivity.class);
        // null when no HNWLoaderActivity was created since track().
        if (page == null) return null;
        WebView web = page.findViewById(com.sytevo.lantian.vhaiw.R.id.mosdk_id_web_loader_activity);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** doLogin; the automatic login asks Google, and the player picks the device's account (or closes the screen). */
    public static void login(GameRun run, boolean withGoogle) throws Exception {
        run.call("doLogin", "");
        // The automatic login starts Google's sign-in first; run.answer must only reply once that
        // intent is in run.shown.
        assertTrue(run.waitFor(() -> run.shown.contains("intent: " + GOOGLE_SIGN_IN + " null"), 5000));
        run.answer(withGoogle ? "ok" : "cancel");
        assertTrue(run.waitFor(() -> SyteVo.shared().userHasLogged(), 5000));
        run.step(500);
    }

    /** The game reports the player's server and role (the float window is asked for then). */
    public static void enterGame(GameRun run) throws Exception {
        run.call("reportData", "{\"type\":1,\"serverId\":\"1\",\"drname\":\"hero\"}");
    }

    /** Whether the window in front shows that text inside the view of that id name. */
    public static boolean showing(GameRun run, String inId, String text) {
        // find and withText throw while the view or text is not there yet. Answering false lets
        // waitFor keep polling.
        try {
            return GameRun.withText(run.find(inId), text) != null;
        } catch (IllegalArgumentException | IllegalStateException e) {
            return false;
        }
    }
}
