package com.sytevo.lantian.vhaiw.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.facebook.Player;
import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * After login, reportData type 1 asks for the overlay permission, then the float button shows;
 * a tap opens the menu with the configured items, a drag snaps it to an edge; doLogout hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    @Test
    public void showTapDragHide() throws Exception {
        GameRun run = GameRun.start();
        run.call("doBindUObj", "GameManager");
        Player.login(run, true);

        FloatLayout button = Overlay.show(run);
        // 0.3 while idle; opening the menu raises it to 1.
        assertEquals(0.3f, button.getAlpha(), 0f);
        WindowManager.LayoutParams at = Overlay.windowParams(button);
        // The button starts on the left edge, x 0.
        assertEquals(0, at.x);

        // a tap: the menu of mosdk_fw_types, with their titles
        LinearLayout menu = button.findViewById(R.id.id_mosdk_floatwindow_menu);
        assertEquals(View.GONE, menu.getVisibility());
        run.tapFloat();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(1f, button.getAlpha(), 0f);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.id_mosdk_floatwindow_item_tittle)).getText().toString());
        }
        // Titles follow the order of mosdk_fw_types: uc, cs, sv, a, f, ca.
        assertEquals(Arrays.asList("Account", "Help", "Top up", "News", "Facebook", "Events"), titles);
        run.tapFloat();
        assertEquals(View.GONE, menu.getVisibility());

        // a drag to the right half: it snaps to the right edge, and the menu then opens to the left
        Point screen = new Point();
        ((WindowManager) run.app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screen);
        // Dropped 30 px from the right, in the right half, it snaps so its right side meets the
        // edge: x = screen.x - width, e.g. 1080 - 120 = 960.
        Overlay.drag(run, button, screen.x - 30, screen.y / 3f);
        assertEquals(screen.x - button.getWidth(), at.x);
        run.tapFloat();
        View floatButton = button.findViewById(R.id.id_mosdk_floatwindow_btn);
        // On the right edge the button sits at the end, so the menu opens to its left.
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) floatButton.getLayoutParams()).gravity);
        run.tapFloat();
        // and back to the left edge
        Overlay.drag(run, button, 40, screen.y / 2f);
        assertEquals(0, at.x);

        // doLogout hides it
        run.call("doLogout", "");
        run.step(300);
        // doLogout removes the window as well as hiding it.
        assertNull(run.floatWindow());
        assertTrue(!button.isAttachedToWindow());
    }
}
