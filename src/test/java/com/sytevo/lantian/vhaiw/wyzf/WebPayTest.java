package com.sytevo.lantian.vhaiw.wyzf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.google.GooglePayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

/**
 * With third-party pay on, doPay shows the configured pay styles with the discount;
 * a web style opens the web pay page for the product, server, role and channel; style "b" without the extra
 * pay-plugin app opens its store page, and once the app is installed pays through it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    private static final String PAY = "{\"productId\":\"com.zenmedex.porax.gem60\",\"serverId\":\"1\",\"roleId\":\"hero\",\"orderId\":\"g1\"}";

    @Test
    public void payStylesWebPageAndPluginStore() throws Exception {
        SdkServer.start();
        // The test turns on third-party pay in the stub config before the run starts.
        appVars().put("mosdk_gppackage_thirdpay_enable", "Y");
        GameRun run = GameRun.start();
        List<String> trades = GooglePayTest.recordTrades(SyteVo.shared(), run.game());
        GooglePayTest.loginForProducts(run);
        run.call("reportData", "{\"type\":1,\"serverId\":\"1\",\"drname\":\"hero\"}");

        // the pay styles of the config, with the product's discount
        run.call("doPay", PAY);
        assertTrue(run.shown.contains("activity: DLSelectStyleActivity"));
        GridView grid = (GridView) run.find("mosdk_select_pay_gridview");
        // The grid must list the configured styles in the same order, compared as one comma-joined
        // string.
        assertEquals(appVars().get("mosdk_gppackage_ty_options"), String.join(",", styles(grid)));
        // The product sells for US$0.99, as the web page below confirms. The label shows the
        // discounted US$0.89.
        assertEquals("Discounted price: US$0.89", ((TextView) run.find("mosdk_select_pay_dicount_price_label")).getText().toString());

        // a web style: the web pay page of the server, for what the game sells
        tapStyle(run, grid, "c");
        assertTrue(run.shown.contains("activity: WebViewActivity"));
        String url = shadowOf((WebView) run.find("mosdk_webpay_id_webview")).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        // The web pay page has to point at the stub server.
        assertEquals("127.0.0.1:18443", page.getAuthority());
        assertEquals("/platform/pay/toInSdkWebPay", page.getPath());
        assertEquals("com.zenmedex.porax.gem60", page.getQueryParameter("productId"));
        assertEquals("1", page.getQueryParameter("serverId"));
        // PAY's roleId and reportData's drname are both "hero", so this assert does not show which
        // one feeds roleName.
        assertEquals("hero", page.getQueryParameter("roleName"));
        assertEquals("c", page.getQueryParameter("channel"));
        // This fetches the page from the stub server itself, so the server must be serving at that
        // address.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Product: com.zenmedex.porax.gem60 (US$0.99)"));
        }
        run.click("mosdk_webpay_id_btn_close");

        // style "b" without the pay-plugin app: its store page
        run.call("doPay", PAY);
        tapStyle(run, (GridView) run.find("mosdk_select_pay_gridview"), "b");
        // Without the plugin app, style "b" opens the store page of the plugin package.
        assertTrue(run.shown.contains("intent: null market://details?id=com.zenmedex.porax.payplugin"));
        assertTrue(run.shown.contains("toast: " + appVars().get("mosdk_gp_extral_install_plugin_tip")));
        // Nothing has been paid yet, and no server order exists.
        assertTrue(trades.isEmpty());
        assertTrue(SdkServer.orders().isEmpty());

        // the player installs it: the order is created and the plugin's payment screen opened with it; its answer
        // completes the order, and the billing end names the order
        List<Object> ended = new ArrayList<>();
        SyteVo.shared().addListener(e -> {
            if ("event.platform.billing.end".equals(e.getName())) ended.add(e.getArg("arg.order"));
            return false;
        });
        // Installing the app while "b" is pending resumes that pay.
        installPlugin(run);
        assertTrue(run.waitFor(() -> SdkServer.orders().size() == 1, 5000));
        String order = SdkServer.orders().get(0).get("orderId");
        Intent screen = paymentScreen(run);
        assertEquals(order, screen.getStringExtra("mosdk_gp_extral_pay_customOrderId"));
        // DeveloperPayload carries the order id. The asserts below expect that order to become
        // "paid" and to be named by billing end.
        Intent paid = new Intent().putExtra("DeveloperPayload", order).putExtra("gp_order", "GPA.1")
                .putExtra("gp_json", "{}").putExtra("gp_sign", "sign");
        shadowOf(run.game()).receiveResult(screen, Activity.RESULT_OK, paid);
        assertTrue(run.waitFor(() -> !ended.isEmpty(), 5000));
        assertEquals("paid", SdkServer.orders().get(0).get("state"));
        assertEquals(List.of(order), ended);
        // This pay records a trade with a null id, followed by the product.
        assertEquals(List.of("success null com.zenmedex.porax.gem60"), trades);

        // the server refuses the order (it no longer sells the product): the player is told, no payment screen
        ((List<?>) SdkServer.app("10001").get("products")).removeIf(p -> "com.zenmedex.porax.gem60".equals(((Map<?, ?>) p).get("productName")));
        run.call("doPay", PAY);
        tapStyle(run, (GridView) run.find("mosdk_select_pay_gridview"), "b");
        installPlugin(run);
        assertTrue(run.waitFor(() -> "The server returned an unknown error.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // No payment screen opens, and the order count stays at 1.
        assertNull(paymentScreen(run));
        assertEquals(1, SdkServer.orders().size());
    }

    /** The player installs the pay-plugin app: Android broadcasts the package added. */
    private static void installPlugin(GameRun run) {
        // The package name comes from the same config the SDK reads.
        run.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + appVars().get("mosdk_gp_extral_pay_plugin_package_name"))));
        run.step(300);
    }

    /** The pay-plugin app's payment screen the game opened for a result, or null. */
    private static Intent paymentScreen(GameRun run) {
        // This gives the game time to start the screen. The loop then drains every started intent
        // and keeps the last PaymentActivity, so a later call sees only newer ones.
        run.step(500);
        Intent found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(run.game()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().endsWith(".PaymentActivity")) found = next.intent;
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> appVars() {
        return (Map<String, Object>) SdkServer.app("10001").get("appVars");
    }

    static String[] styles(GridView grid) {
        String[] styles = new String[grid.getAdapter().getCount()];
        // Each grid item is the style name as a String.
        for (int i = 0; i < styles.length; i++) styles[i] = (String) grid.getAdapter().getItem(i);
        return styles;
    }

    /** The player taps the cell of that pay style. */
    static void tapStyle(GameRun run, GridView grid, String style) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (style.equals(grid.getAdapter().getItem(i))) {
                // This builds a fresh cell with getView and clicks its button. If no cell matches
                // the style, the method throws AssertionError.
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.mosdk_webpay_select_pay_style_listview_cell_btn).performClick();
                run.step(300);
                return;
            }
        }
        throw new AssertionError("no pay style " + style);
    }
}
