package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

/** Android's and the player's part around the float window: the overlay permission, its service, touches. */
final class Overlay {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Overlay() {
    }

    /** The game enters (reportData type 1); the player allows the overlay Android asks for; the button comes up. */
    static FloatLayout show(GameRun run) throws Exception {
        Player.enterGame(run);
        Activity game = run.game();
        ShadowActivity.IntentForResult ask;
        do {
            ask = shadowOf(game).getNextStartedActivityForResult();
            assertNotNull("the overlay permission was not asked for", ask);
        } while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(ask.intent.getAction()));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_OK, null);
        step(run, 300);
        FloatLayout button = button(run);
        assertNotNull("no float window", button);
        return button;
    }

    /** Lets the app run; starts and stops the services it asked for, as Android does. */
    @SuppressWarnings("unchecked")
    static void step(GameRun run, long ms) {
        Intent intent;
        while ((intent = shadowOf(run.app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (services.containsKey(name)) continue;
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                services.put(name, Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(run.app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        run.step(ms);
    }

    /** The float window's view among the windows added to the screen, or null. */
    static FloatLayout button(GameRun run) {
        WindowManager wm = (WindowManager) run.app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatLayout) return (FloatLayout) v;
        }
        return null;
    }

    /** The float window's position on the screen, as it last gave it to the window manager. */
    static WindowManager.LayoutParams windowParams(FloatLayout button) throws Exception {
        java.lang.reflect.Field params = FloatLayout.class.getDeclaredField("windowParams");
        params.setAccessible(true);
        return (WindowManager.LayoutParams) params.get(button);
    }

    /** A short tap on the float button. */
    static void tap(GameRun run, FloatLayout button) {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        step(run, 100);
    }

    /** A drag of the float button from its corner to (x, y) on the screen. */
    static void drag(GameRun run, FloatLayout button, float x, float y) {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        touch(button, MotionEvent.ACTION_UP, x, y);
        step(run, 100);
    }

    // a touch on the ball itself (an ImageView that takes no touches, so they fall to the FloatLayout)
    private static void touch(FloatLayout v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }
}
