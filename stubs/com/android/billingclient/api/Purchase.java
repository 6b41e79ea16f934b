// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase: one purchase the stand-in store made.
// A purchase is made only through BillingClient's test hooks. It carries a new order id ("GPA.nnnn-nnnn-nnnn-nnnnn"),
// a new purchase token, the sku, the obfuscated account id the billing flow was given (also its developer payload,
// which is where the caller reads the order back), and originalJson: a JSON object with orderId, productId,
// purchaseTime, purchaseState, purchaseToken, obfuscatedAccountId and developerPayload.
// The signature is Base64(SHA-256(originalJson)), so a stand-in server can see the JSON was not altered.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class Purchase {
    private static final SecureRandom random = new SecureRandom();

    private final String orderId;
    private final String purchaseToken;
    private final String sku;
    private final long purchaseTime;
    private final String obfuscatedAccountId;
    private final String originalJson;
    private final String signature;

    Purchase(String sku, String obfuscatedAccountId) {
        this.orderId = String.format("GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        this.purchaseToken = UUID.randomUUID().toString();
        this.sku = sku;
        this.purchaseTime = System.currentTimeMillis();
        this.obfuscatedAccountId = obfuscatedAccountId;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", PurchaseState.PURCHASED);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("developerPayload", getDeveloperPayload());
            this.originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            this.signature = Base64.getEncoder().encodeToString(digest);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getDeveloperPayload() {
        return obfuscatedAccountId == null ? "" : obfuscatedAccountId;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
