// Stand-in for Google Play Billing's BillingClient. It answers unpaid: a purchase flow ends with no
// purchase and nothing is owned, unless a test's own call approves the next purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /** What the Play account owns, shared by every client of the process. */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static volatile boolean approveNext = false;

    /** Test hook only: the next purchase flow is paid. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    /** Test hook only: Play grants the account a pre-registration reward, an in-app item it owns. */
    public static void grantPreRegistrationReward(String productId) {
        owned.add(new Purchase("GPA." + UUID.randomUUID(), ProductType.INAPP, Collections.singletonList(productId),
                System.currentTimeMillis(), UUID.randomUUID().toString(), new AccountIdentifiers(null, null)));
    }

    /** What the Play account owns now. */
    public static List<Purchase> ownedPurchases() {
        return new ArrayList<Purchase>(owned);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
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

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always connects with OK on the main looper here, while the real client binds to the Play
     * service and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature is reported supported here, whatever the device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    /** The price is the last number in the product id, in cents (gem_100 costs 1.00), else 0.99. */
    private static long priceMicros(String productId) {
        Matcher m = Pattern.compile("(\\d+)\\D*$").matcher(productId == null ? "" : productId);
        return m.find() ? Long.parseLong(m.group(1)) * 10000L : 990000L;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> details = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product p : params.products) {
            details.add(new ProductDetails(p.productId, p.productType, priceMicros(p.productId), "USD"));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProductDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> found = new ArrayList<Purchase>();
        for (Purchase p : ownedPurchases()) {
            if (p.getProductType().equals(params.productType)) {
                found.add(p);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * No Play purchase screen is shown here: the flow ends USER_CANCELED unless
     * approveNextPurchase was called, and one approval covers one purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<Purchase>();
        if (approveNext) {
            approveNext = false;
            ProductDetails details = params.productDetailsParams.get(0).productDetails;
            Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), details.getProductType(),
                    Collections.singletonList(details.getProductId()), System.currentTimeMillis(),
                    UUID.randomUUID().toString(),
                    new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId));
            owned.add(purchase);
            bought.add(purchase);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    private static Purchase find(String token) {
        for (Purchase p : ownedPurchases()) {
            if (p.getPurchaseToken().equals(token)) {
                return p;
            }
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        Purchase p = find(params.purchaseToken);
        if (p != null) {
            p.acknowledged = true;
        }
        final int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final int code = owned.remove(find(params.purchaseToken)) ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(result(code), params.purchaseToken);
            }
        });
    }
}
