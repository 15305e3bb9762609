// Stand-in for Google Play Billing's ProductDetails, built from the queried product.
package com.android.billingclient.api;

import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, long priceAmountMicros, String currency) {
        this.productId = productId;
        this.productType = productType;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, currency);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", type=" + productType + ", price=" + offer.getFormattedPrice() + "}";
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String currency;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String currency) {
            this.priceAmountMicros = priceAmountMicros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return String.format(Locale.US, "%s %.2f", currency, priceAmountMicros / 1000000.0);
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
