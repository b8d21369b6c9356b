// Stand-in for Google Play Billing (not served in this registry): only what this project calls.
// It answers unpaid, every answer on the main looper. startConnection connects (setup OK);
// product queries answer one ProductDetails per product id asked, type as asked (no catalog: a
// subscription carries one offer at price 0); launchBillingFlow ends without a purchase
// (PurchasesUpdatedListener gets USER_CANCELED, purchases null). queryPurchasesAsync answers the
// purchases held here of the type asked: none unless a test adds one with the stand-in-only call
//   BillingClient.addPurchase(productType, jsonPurchaseInfo, signature)
// (arguments as `new Purchase(json, signature)`; JSON keys read: productId or productIds,
// purchaseToken, purchaseState (0 or absent = purchased, 4 = pending), acknowledged).
// acknowledgePurchase marks, consumeAsync removes the held purchase and answers OK (a token not
// held answers ITEM_NOT_OWNED). Nothing here signs or verifies anything.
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

    /** Purchases held by the stand-in, with their product type. */
    private static final Map<Purchase, String> held = new LinkedHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: hold a purchase as if the user owned it. */
    public static Purchase addPurchase(String productType, String jsonPurchaseInfo, String signature) throws JSONException {
        Purchase purchase = new Purchase(jsonPurchaseInfo, signature);
        held.put(purchase, productType);
        return purchase;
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

    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        BillingResult r = result(BillingResponseCode.OK);
        List<ProductDetails> list = new ArrayList<>();
        if (r.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                list.add(new ProductDetails(p.getProductId(), p.getProductType()));
            }
        }
        MAIN.post(() -> l.onProductDetailsResponse(r, list));
    }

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
