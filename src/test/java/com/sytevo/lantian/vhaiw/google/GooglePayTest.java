package com.sytevo.lantian.vhaiw.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.pet.moyasdk.GameRun;
import com.pet.moyasdk.MainHunterActivity;
import com.sytevo.lantian.vhaiw.BKProduct;
import com.sytevo.lantian.vhaiw.QZTradeDelegate;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ZRError;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

/**
 * The product list after login, buying with Google Play (refused before server
 * and role, an unknown product, cancelled by default, paid when the billing stand-in is told to), the payment list,
 * an unconsumed purchase confirmed when server and role are set, and buying on a game activity made again.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * Must be one of the server's products, or product() and the payments fail.
     */
    private static final String GEM60 = "com.zenmedex.porax.gem60";
    /**
     * Static so the listener in recordTrades can fill it. It holds the last product list received,
     * and product() searches it.
     */
    private static BKProduct[] products;

    @Test
    public void productsPurchasesPaymentListAndRestore() throws Exception {
        GameRun run = GameRun.start();
        SyteVo sdk = SyteVo.shared();
        List<String> trades = recordTrades(sdk, run.game());

        // after login the game gets the server's products: id+currency symbol+price
        String list = loginForProducts(run);
        // The list's first character is dropped before splitting: items are separated by '#',
        // fields by '+'. For example "#a+$+0.99#b+$+4.99" gives {a=0.99, b=4.99}.
        Map<String, String> prices = new HashMap<>();
        for (String item : list.substring(1).split("#")) {
            String[] f = item.split("\\+");
            prices.put(f[0], f[2]);
        }
        List<?> sold = (List<?>) SdkServer.app("10001").get("products");
        // Equal sizes also show that no product id is listed twice, since a duplicate would
        // collapse in the map.
        assertEquals(sold.size(), prices.size());
        for (Object o : sold) {
            Map<?, ?> p = (Map<?, ?>) o;
            // endsWith allows text before the price. A product missing from the list fails here
            // with the list as the message.
            assertTrue(list, prices.get((String) p.get("productName")).endsWith((String) p.get("price")));
        }

        // before server and role, then an unknown product, then cancelled by default
        String pay = "{\"productId\":\"" + GEM60 + "\",\"serverId\":\"1\",\"roleId\":\"hero\",\"orderId\":\"g1\"}";
        // Sent before reportData sets server and role: one failure, and no order is created.
        run.call("doPay", pay);
        assertEquals(List.of("failure 300407"), trades);
        // Type 1 gives the SDK the server and role that doPay needs.
        run.call("reportData", "{\"type\":1,\"serverId\":\"1\",\"drname\":\"hero\"}");
        run.call("doPay", pay.replace(GEM60, "com.zenmedex.porax.nope"));
        // An unknown product neither reports to the listener nor creates an order; the wait lets
        // any late call show.
        run.step(500);
        assertEquals(1, trades.size());
        assertEquals(0, SdkServer.orders().size());
        // By default billing ends cancelled. The order is still created on the server and stays
        // "created", and its id is kept for the restore below.
        run.call("doPay", pay);
        assertTrue(run.waitFor(() -> trades.size() == 2, 5000));
        assertEquals("failure 300106", trades.get(1));
        String cancelled = SdkServer.orders().get(0).get("orderId");
        assertEquals("created", SdkServer.orders().get(0).get("state"));

        // the stand-in pays: confirmed on the server, consumed, and the game told
        BillingClient.payNextPurchase();
        run.call("doPay", pay);
        assertTrue(run.waitFor(() -> trades.size() == 3, 5000));
        String paid = SdkServer.orders().get(1).get("orderId");
        assertEquals("success " + paid + " " + GEM60, trades.get(2));
        assertEquals("paid", SdkServer.orders().get(1).get("state"));
        assertTrue(BillingClient.getUnconsumedPurchases().isEmpty());
        // statistics: the purchase reaches AppsFlyer as af_purchase with revenue, currency and product id
        assertTrue(AppsFlyerLib.getTrackedEvents().stream().anyMatch(e -> e.startsWith("af_purchase ")
                && e.contains("af_revenue=0.99") && e.contains("af_currency=USD") && e.contains(GEM60)));

        // the payment list has a button for Google Play; a tap starts that purchase (cancelled)
        Map<String, String> params = new HashMap<>();
        // Extra parameters are passed along with the product. product() needs the list filled by
        // the login above.
        params.put("extra1", "x");
        sdk.showPaymentList(run.game(), product(GEM60), params);
        run.step(300);
        assertTrue(run.shown.contains("dialog: PaymentListForm"));
        ViewGroup channels = (ViewGroup) run.find("mosdk_id_payment_channel");
        // Exactly one channel is configured, Google Play.
        assertEquals(1, channels.getChildCount());
        channels.getChildAt(0).performClick();
        assertTrue(run.waitFor(() -> trades.size() == 4, 5000));
        assertEquals("failure 300106", trades.get(3));

        // a purchase left unconsumed is confirmed and consumed when server and role are set
        BillingClient.addUnconsumedPurchase(GEM60, cancelled);
        run.call("reportData", "{\"type\":1,\"serverId\":\"1\",\"drname\":\"hero\"}");
        assertTrue(run.waitFor(() -> trades.size() == 5, 5000));
        assertEquals("success " + cancelled + " null", trades.get(4));
        assertEquals("paid", SdkServer.orders().get(0).get("state"));
        assertTrue(BillingClient.getUnconsumedPurchases().isEmpty());
        // ... and when the game comes back to the front (the last order's product is known)
        String listed = SdkServer.orders().get(2).get("orderId");
        BillingClient.addUnconsumedPurchase(GEM60, listed);
        // Coming back to the front alone checks for unconsumed purchases.
        run.game().onResume();
        assertTrue(run.waitFor(() -> trades.size() == 6, 5000));
        assertEquals("success " + listed + " " + GEM60, trades.get(5));
        assertTrue(BillingClient.getUnconsumedPurchases().isEmpty());

        // the game's activity is made again, the user still logged in: doPay before the product list buys nothing
        // and does not crash; doLogin lists the products again and the purchase goes on (cancelled)
        MainHunterActivity before = run.game();
        before.recreate();
        run.step(300);
        assertTrue(run.game() != before);
        // The listener is set again with the new activity, so trades reach the current game.
        List<String> recreated = recordTrades(sdk, run.game());
        run.call("doBindUObj", "GameManager");
        // Only messages after this point count, so the product list from the first login is not
        // taken again.
        int messages = run.unityMessages().size();
        run.call("doPay", pay);
        run.step(500);
        // Without a fresh product list, doPay reports nothing to the listener.
        assertTrue(recreated.isEmpty());
        run.call("doLogin", "");
        assertTrue(run.waitFor(() -> productList(run, messages) != null, 5000));
        run.call("doPay", pay);
        assertTrue(run.waitFor(() -> recreated.size() == 1, 5000));
        assertEquals("failure 300106", recreated.get(0));

        // the gamecore plugin did not load at start: the purchase still goes to Google Play (cancelled)
        sdk.removePlugin("com.sytevo.lantian.vhaiw.gamecore.Plugin");
        run.call("doPay", pay);
        assertTrue(run.waitFor(() -> recreated.size() == 2, 5000));
        assertEquals("failure 300106", recreated.get(1));
    }

    /** The game binds Unity and logs in (the player backs out of Google sign-in: a guest); the game's product list. */
    public static String loginForProducts(GameRun run) throws Exception {
        run.call("doBindUObj", "GameManager");
        run.call("doLogin", "");
        cancelGoogleSignIn(run);
        // The product list arrives asynchronously after the guest login.
        assertTrue(run.waitFor(() -> productList(run) != null, 5000));
        return productList(run);
    }

    /** The game's trade listener, as the SDK calls it, with each call written down. */
    public static List<String> recordTrades(SyteVo sdk, MainHunterActivity game) {
        // Records failures and purchase successes in order. Each call is passed on to the game so
        // its Unity messages still flow.
        List<String> trades = new ArrayList<>();
        sdk.setTradeDelegate(new QZTradeDelegate() {
            public void requestProductsSuccess(BKProduct[] products) { GooglePayTest.products = products; game.requestProductsSuccess(products); }
            public void requestProductsFailure(ZRError error) { trades.add("products " + error.getCode()); game.requestProductsFailure(error); }
            public void consumeSuccess(Map<String, ?> args) { game.consumeSuccess(args); }
            public void consumeFailure(ZRError error) { game.consumeFailure(error); }
            public void buyProductSuccess(Map<String, Object> args) {
                // Null when the purchase is confirmed without a known product.
                BKProduct p = (BKProduct) args.get("arg.product");
                trades.add("success " + args.get("arg.order") + " " + (p == null ? null : p.getIdentifier()));
                game.buyProductSuccess(args);
            }
            public void buyProductFailure(ZRError error) { trades.add("failure " + error.getCode()); game.buyProductFailure(error); }
        });
        return trades;
    }

    /** doLogin's automatic login: the player backs out of Google sign-in, and a guest account is made. */
    private static void cancelGoogleSignIn(GameRun run) {
        String signIn = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        // The sign-in intent has to be shown before a result can be returned to QWActivity.
        assertTrue(run.waitFor(() -> run.shown.contains("intent: " + signIn + " null"), 5000));
        // RESULT_CANCELED stands for the player backing out; the SDK then makes a guest account.
        shadowOf(QWActivity.getInstance()).receiveResult(new Intent(signIn), Activity.RESULT_CANCELED, new Intent());
        run.step(300);
    }

    private static String productList(GameRun run) {
        return productList(run, 0);
    }

    /** The product list the game received after its first messages, or null. */
    private static String productList(GameRun run, int after) {
        // after must not exceed the number of messages. The text after the first ';' of the first
        // match is returned.
        for (String m : run.unityMessages().subList(after, run.unityMessages().size())) {
            if (m.startsWith("GameManager.OnMsg OnGetProductList;")) return m.substring(m.indexOf(';') + 1);
        }
        return null;
    }

    private static BKProduct product(String id) {
        for (BKProduct p : products) {
            if (p.getIdentifier().equals(id)) return p;
        }
        // The id is not in the last product list.
        throw new AssertionError(id);
    }
}
