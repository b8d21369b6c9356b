// Stand-in for Google Play Billing (not served in this registry): only what this project calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<Purchase, String> held = new LinkedHashMap<>();
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    // 测试专用: 当作用户已拥有的购买
    public static Purchase addPurchase(String productType, String jsonPurchaseInfo, String signature) throws JSONException {
        Purchase purchase = new Purchase(jsonPurchaseInfo, signature);
        held.put(purchase, productType);
        return purchase;
    }

    // 测试专用
    public static void addProduct(String productId, String productType, long priceMicros) {
        catalogue.put(productId, new ProductDetails(productId, productType, priceMicros));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the real builder records that pending purchases are allowed.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always connects and reports OK on the main looper, while the real client binds to the Play
     * Store service and can report errors such as BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        MAIN.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult result(int code) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is not connected");
        return new BillingResult(code, "");
    }

    /**
     * Reports OK for any feature once connected, while the real client can answer
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<ProductDetails> list = new ArrayList<>();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                ProductDetails d = catalogue.get(p.getProductId());
                if (d != null && d.getProductType().equals(p.getProductType())) list.add(d);
            }
        }
        MAIN.post(() -> l.onProductDetailsResponse(r, list));
    }

    /**
     * No purchase screen is shown. Every launch made while connected ends in USER_CANCELED with a
     * null purchase list, whereas the real flow opens the Google Play purchase UI and can return
     * purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result(BillingResponseCode.OK);
        if (r.getResponseCode() == BillingResponseCode.OK) {
            MAIN.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        }
        return r;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<Purchase> list = new ArrayList<>();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            for (Map.Entry<Purchase, String> e : held.entrySet()) {
                if (e.getValue().equals(params.getProductType())) list.add(e.getKey());
            }
        }
        MAIN.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    private Purchase heldByToken(String token) {
        for (Purchase p : held.keySet()) {
            if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = ready ? heldByToken(params.getPurchaseToken()) : null;
        if (p != null) p.acknowledged = true;
        BillingResult r = result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        MAIN.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = ready ? heldByToken(params.getPurchaseToken()) : null;
        if (p != null) held.remove(p);
        BillingResult r = result(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        MAIN.post(() -> l.onConsumeResponse(r, params.getPurchaseToken()));
    }
}
