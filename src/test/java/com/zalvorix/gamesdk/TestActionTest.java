/*
 * Checks TestAction's scripted taps. Each added option sends CheckAction with its target path and
 * a running number to Unity. The next option is not sent until CheckSuccess confirms the previous
 * one, after which that tap is injected and a marker view is added to the activity's content.
 * Native graphics mode makes the marker's drawing produce real pixels. The second test calls Init
 * from a non-main thread and checks that options still run once the main looper has idled.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Scripted taps: each waits for the game to confirm its target (CheckAction → CheckSuccess), then is injected and marked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActionTest {
    @Test
    public void tapsRunAtTheirPointsAfterCheckSuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestAction action = TestAction.GetInstance();
        action.Init(activity);
        action.AddTestOption(MotionEvent.ACTION_DOWN, "Canvas/Btn", 50, 0, 40f, 60f);
        action.AddTestOption(MotionEvent.ACTION_UP, "Canvas/Next", 50, 0, 40f, 60f);

        waitFor("[TestAction].CheckAction Canvas/Btn+1");
        Thread.sleep(300);
        // After 300 ms the second check has still not been sent, since the first is unconfirmed.
        assertFalse(UnityPlayer.getSentMessages().contains("[TestAction].CheckAction Canvas/Next+2"));

        action.CheckSuccess(1);
        waitFor("[TestAction].CheckAction Canvas/Next+2");

        // the first tap was injected and its marker is drawn at its point
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The marker is the newest child of the content view.
        TestAction.PosView marker = (TestAction.PosView) content.getChildAt(content.getChildCount() - 1);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(bitmap));
        // Alpha is 0x88 at the tap point (40, 60), and the pixel at (90, 10) is fully transparent.
        assertEquals(0x88, bitmap.getPixel(40, 60) >>> 24);
        assertEquals(0, bitmap.getPixel(90, 10));
        action.CheckSuccess(2);
    }

    @Test
    public void initFromTheGameThreadWaitsForTheMarkerView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh instance, not the one GetInstance returns.
        TestAction action = new TestAction();
        Thread game = new Thread(() -> action.Init(activity));
        game.start();
        game.join();
        Thread.sleep(300);
        // Idling the main looper runs the work Init left for it before any option is added.
        shadowOf(Looper.getMainLooper()).idle();

        action.AddTestOption(MotionEvent.ACTION_DOWN, "Canvas/Late", 50, 0, 10f, 10f);
        waitFor("[TestAction].CheckAction Canvas/Late+1");
        action.CheckSuccess(1);
    }

    private static void waitFor(String message) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about 5 seconds.
        for (int i = 0; i < 100 && !UnityPlayer.getSentMessages().contains(message); i++) {
            Thread.sleep(50);
        }
        assertTrue(message, UnityPlayer.getSentMessages().contains(message));
    }
}
