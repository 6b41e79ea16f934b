package com.sytevo.lantian.vhaiw.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams

// Wraps BillingClient.launchBillingFlow in a Runnable so it can be posted and run later.
internal class BillingFlowRunnable(
    private val client: BillingClient,
    private val activity: Activity,
    private val params: BillingFlowParams
) : Runnable {

    /**
     * The returned result is ignored; the purchase outcome arrives through the client's purchases
     * listener.
     */
    override fun run() {
        client.launchBillingFlow(activity, params)
    }
}
