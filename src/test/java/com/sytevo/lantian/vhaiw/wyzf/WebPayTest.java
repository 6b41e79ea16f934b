package com.sytevo.lantian.vhaiw.wyzf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

/**
 * Jobs 3 and 7 of the payment: with third-party pay on, doPay shows the configured pay styles with the discount;
 * a web style opens the web pay page for the product, server, role and channel; style "b" without the extra
 * pay-plugin app opens its store page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    private static final String PAY = "{\"productId\":\"com.zenmedex.porax.gem60\",\"serverId\":\"1\",\"roleId\":\"hero\",\"orderId\":\"g1\"}";

    @Test
    public void payStylesWebPageAndPluginStore() throws Exception {
        SdkServer.start();
        appVars().put("mosdk_gppackage_thirdpay_enable", "Y");
        GameRun run = GameRun.start();
        List<String> trades = GooglePayTest.recordTrades(SyteVo.shared(), run.game());
        GooglePayTest.loginForProducts(run);
        run.call("reportData", "{\"type\":1,\"serverId\":\"1\",\"drname\":\"hero\"}");

        // job 3: the pay styles of the config, with the product's discount
        run.call("doPay", PAY);
        assertTrue(run.shown.contains("activity: DLSelectStyleActivity"));
        GridView grid = (GridView) run.find("mosdk_select_pay_gridview");
        assertEquals(appVars().get("mosdk_gppackage_ty_options"), String.join(",", styles(grid)));
        assertEquals("Discounted price: US$0.89", ((TextView) run.find("mosdk_select_pay_dicount_price_label")).getText().toString());

        // a web style: the web pay page of the server, for what the game sells
        tapStyle(run, grid, "c");
        assertTrue(run.shown.contains("activity: WebViewActivity"));
        String url = shadowOf((WebView) run.find("mosdk_webpay_id_webview")).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        assertEquals("127.0.0.1:18443", page.getAuthority());
        assertEquals("/platform/pay/toInSdkWebPay", page.getPath());
        assertEquals("com.zenmedex.porax.gem60", page.getQueryParameter("productId"));
        assertEquals("1", page.getQueryParameter("serverId"));
        assertEquals("hero", page.getQueryParameter("roleName"));
        assertEquals("c", page.getQueryParameter("channel"));
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Product: com.zenmedex.porax.gem60 (US$0.99)"));
        }
        run.click("mosdk_webpay_id_btn_close");

        // job 7: style "b" without the pay-plugin app: its store page
        run.call("doPay", PAY);
        tapStyle(run, (GridView) run.find("mosdk_select_pay_gridview"), "b");
        assertTrue(run.shown.contains("intent: null market://details?id=com.zenmedex.porax.payplugin"));
        assertTrue(run.shown.contains("toast: " + appVars().get("mosdk_gp_extral_install_plugin_tip")));
        assertTrue(trades.isEmpty());
        assertTrue(SdkServer.orders().isEmpty());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> appVars() {
        return (Map<String, Object>) SdkServer.app("10001").get("appVars");
    }

    static String[] styles(GridView grid) {
        String[] styles = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < styles.length; i++) styles[i] = (String) grid.getAdapter().getItem(i);
        return styles;
    }

    /** The player taps the cell of that pay style. */
    static void tapStyle(GameRun run, GridView grid, String style) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (style.equals(grid.getAdapter().getItem(i))) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.mosdk_webpay_select_pay_style_listview_cell_btn).performClick();
                run.step(300);
                return;
            }
        }
        throw new AssertionError("no pay style " + style);
    }
}
