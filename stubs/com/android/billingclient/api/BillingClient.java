// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient, with a small store behind it.
// Answers come on the main looper (under Robolectric: shadowOf(Looper.getMainLooper()).idle()).
//  - startConnection answers OK, then isReady() is true.
//  - querySkuDetailsAsync lists one SkuDetails per requested sku id: title and description are the sku id, the
//    price comes from the product of that name in the game server's config (stubs/stubserver/config.json, as set
//    in the store), or is 0 in the currency of the default locale for a sku not there.
//  - launchBillingFlow is UNPAID by default: the PurchasesUpdatedListener gets USER_CANCELED with no purchase.
//    Only a test's own call to the static hook payNextPurchase() makes the next flow buy the sku: the listener
//    then gets OK with one new Purchase (see Purchase), which stays unconsumed until consumed.
//  - queryPurchases lists the unconsumed purchases (empty by default); a test adds one with
//    addUnconsumedPurchase(sku, obfuscatedAccountId) and reads them with getUnconsumedPurchases().
//  - consumeAsync answers OK and removes the purchase with that token, or ITEM_NOT_OWNED if there is none.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    private static final List<Purchase> unconsumedPurchases = new ArrayList<>();
    private static boolean payNext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next launchBillingFlow buys its sku instead of being cancelled. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Test hook: an owned purchase not consumed yet, as one made in an earlier run. */
    public static synchronized Purchase addUnconsumedPurchase(String sku, String obfuscatedAccountId) {
        Purchase purchase = new Purchase(sku, obfuscatedAccountId);
        unconsumedPurchases.add(purchase);
        return purchase;
    }

    /** Test hook: the purchases bought and not consumed yet. */
    public static synchronized List<Purchase> getUnconsumedPurchases() {
        return new ArrayList<>(unconsumedPurchases);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(skuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (payNext) {
                payNext = false;
                Purchase purchase = new Purchase(params.getSkuDetails().getSku(), params.getObfuscatedAccountId());
                unconsumedPurchases.add(purchase);
                result = new BillingResult(BillingResponseCode.OK, "");
                purchases = Collections.singletonList(purchase);
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
                purchases = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(getUnconsumedPurchases());
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : unconsumedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    removed = unconsumedPurchases.remove(purchase);
                    break;
                }
            }
        }
        final BillingResult result = removed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    private static synchronized SkuDetails skuDetails(String sku) {
        JSONObject product = serverProduct(sku);
        if (product != null) {
            return newSkuDetails(sku, Math.round(product.optDouble("price") * 1e6), product.optString("currencyCode"));
        }
        String currencyCode;
        try {
            currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            currencyCode = "USD";
        }
        return newSkuDetails(sku, 0, currencyCode);
    }

    private static JSONObject serverProduct(String sku) {
        try {
            JSONObject apps = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("stubserver.config", "stubs/stubserver/config.json"))), "UTF-8")).getJSONObject("apps");
            for (java.util.Iterator<String> ids = apps.keys(); ids.hasNext(); ) {
                JSONArray products = apps.getJSONObject(ids.next()).getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    if (sku.equals(products.getJSONObject(i).optString("productName"))) return products.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            // no server config here: the sku is not in it
        }
        return null;
    }

    private static SkuDetails newSkuDetails(String sku, long priceAmountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currencyCode));
        return new SkuDetails(sku, sku, sku, format.format(priceAmountMicros / 1e6), currencyCode, priceAmountMicros);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface FeatureType {
        String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
