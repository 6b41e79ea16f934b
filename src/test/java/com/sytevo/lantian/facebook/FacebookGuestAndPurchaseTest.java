package com.sytevo.lantian.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ptkj.ui.SelectBindStyleForm;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A guest's like leads to the bind dialog and SelectBindStyleForm; a
 * Google Play purchase is logged to Facebook with the product's price and currency.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookGuestAndPurchaseTest {
    @Test
    public void guestLikeAndPurchaseLog() throws Exception {
        GameRun run = GameRun.start();
        run.call("doBindUObj", "GameManager");
        // false: the player closes Google's sign-in screen, so this session is a guest's.
        Player.login(run, false);
        Player.enterGame(run);
        // the login screens set up Facebook's login, but the guest never logged in with it
        assertFalse(SyteVo.shared().getAuth("auth.facebook").isLoggedIn());

        // 3: a guest not bound: the like asks to bind the account first, and leads to SelectBindStyleForm
        run.call("doOtherCall", "2");
        assertTrue(run.waitFor(() -> Player.showing(run, "mosdk_facebook_bottom_content", "Like"), 5000));
        // The guest's like gets the bind question instead of the reward.
        run.tap("Like");
        assertTrue(run.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bind your guest account first to get the like reward.",
                org.robolectric.Shadows.shadowOf(bind).getMessage().toString());
        // The positive button accepts binding and leads on to SelectBindStyleForm.
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.step(300);
        assertTrue(run.waitFor(() -> QWActivity.getInstance().getForm() instanceof SelectBindStyleForm, 3000));

        // 6: a purchase that goes through is logged with the product's price and currency
        BillingClient.payNextPurchase();
        run.call("doPay", "{\"productId\":\"com.zenmedex.porax.gem60\",\"serverId\":1,\"roleId\":\"hero\",\"orderId\":\"o-1\",\"curProduct\":\"gem60\"}");
        assertTrue(run.waitFor(() -> AppEventsLogger.getLoggedEvents().stream().anyMatch(e -> e.startsWith("logPurchase ")), 10000));
        // The event is logged as "logPurchase price currency" split on spaces, e.g. "logPurchase
        // 0.99 USD" gives [1] = "0.99" and [2] = "USD".
        String[] purchase = AppEventsLogger.getLoggedEvents().stream().filter(e -> e.startsWith("logPurchase ")).findFirst().get().split(" ");
        // A delta of 0 works because the logged text comes from a float and parses back to that
        // same float.
        assertEquals(0.99f, Float.parseFloat(purchase[1]), 0f); // the product's price, a float in BKProduct
        assertEquals("USD", purchase[2]);
    }
}
