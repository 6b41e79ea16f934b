package com.sytevo.lantian.vhaiw.wyzf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.pet.moyasdk.GameRun;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.google.GooglePayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.SdkServer;

/**
 * With pay records from the server, a user without the qualification pays with Google;
 * once the server counts a paid order, doPay goes to the third-party pay styles.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRecordTest {
    private static final String PAY = "{\"productId\":\"com.zenmedex.porax.gem300\",\"serverId\":\"1\",\"roleId\":\"hero\",\"orderId\":\"g1\"}";

    @Test
    public void qualificationDecidesThePayWay() throws Exception {
        SdkServer.start();
        // The test switches on server pay records in the stub config before the run starts.
        WebPayTest.appVars().put("mosdk_platform_should_get_pay_record_from_server", "Y");
        GameRun run = GameRun.start();
        List<String> trades = GooglePayTest.recordTrades(SyteVo.shared(), run.game());
        GooglePayTest.loginForProducts(run);
        run.call("reportData", "{\"type\":1,\"serverId\":\"1\",\"drname\":\"hero\"}");

        // no paid order yet: Google Play (cancelled by default)
        run.call("doPay", PAY);
        assertTrue(run.waitFor(() -> trades.size() == 1, 5000));
        // No purchase is queued, so the Google Play pay is cancelled and reported with this code.
        assertEquals("failure 300106", trades.get(0));
        // Even the cancelled pay created an order on the server.
        assertEquals(1, SdkServer.orders().size());

        // a paid order with Google Play
        BillingClient.payNextPurchase();
        run.call("doPay", PAY);
        assertTrue(run.waitFor(() -> trades.size() == 2, 5000));
        assertTrue(trades.get(1), trades.get(1).startsWith("success "));
        // The second pay still goes through Google, because the paid order is not counted yet.
        assertFalse(run.shown.contains("activity: DLSelectStyleActivity"));

        // now qualified: the third-party pay styles, and no Google order
        run.call("doPay", PAY);
        assertTrue(run.waitFor(() -> run.shown.contains("activity: DLSelectStyleActivity"), 5000));
        // The third pay creates no new server order and no new trade.
        assertEquals(2, SdkServer.orders().size());
        assertEquals(2, trades.size());
    }
}
