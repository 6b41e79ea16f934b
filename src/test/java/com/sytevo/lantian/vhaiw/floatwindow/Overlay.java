package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.WindowManager;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout;

/** The player's part around the float window: entering the game, allowing the overlay, dragging the button. */
final class Overlay {
    /**
     * Only static helpers; never instantiated.
     */
    private Overlay() {
    }

    /** The game enters (reportData type 1); the player allows the overlay Android asks for; the button comes up. */
    static FloatLayout show(GameRun run) throws Exception {
        // The overlay question comes up during the game entry, so the answer must follow
        // enterGame, not precede it.
        Player.enterGame(run);
        run.answer("ok");
        FloatLayout button = run.floatWindow();
        assertNotNull("no float window", button);
        return button;
    }

    /** The float window's position on the screen, as it last gave it to the window manager. */
    static WindowManager.LayoutParams windowParams(FloatLayout button) throws Exception {
        // windowParams is private and read by reflection; renaming that field makes this throw
        // NoSuchFieldException at run time.
        java.lang.reflect.Field params = FloatLayout.class.getDeclaredField("windowParams");
        params.setAccessible(true);
        return (WindowManager.LayoutParams) params.get(button);
    }

    /** A drag of the float button from its corner to (x, y) on the screen. */
    static void drag(GameRun run, FloatLayout button, float x, float y) {
        // The touch starts at (10, 10), inside the button's corner. MOVE and UP both land on the
        // target.
        GameRun.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        GameRun.touch(button, MotionEvent.ACTION_MOVE, x, y);
        GameRun.touch(button, MotionEvent.ACTION_UP, x, y);
        // Lets queued work run before the caller reads the new position.
        run.step(100);
    }
}
