// Stand-in for Google Play Billing's Purchase, built by the stand-in BillingClient from a flow.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productType;
    private final List<String> products;
    private final long purchaseTime;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;
    boolean acknowledged = false;

    Purchase(String orderId, String productType, List<String> products, long purchaseTime, String purchaseToken,
             AccountIdentifiers accountIdentifiers) {
        this.orderId = orderId;
        this.productType = productType;
        this.products = products;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = accountIdentifiers;
    }

    String getProductType() {
        return productType;
    }

    /** PURCHASED */
    public int getPurchaseState() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return "";
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getOriginalJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("productId", products.get(0));
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", 0);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", accountIdentifiers.getObfuscatedProfileId());
            json.put("acknowledged", acknowledged);
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
