// Stand-in for Google Play Billing (not served in this registry): only what this project calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final long priceMicros;

    ProductDetails(String productId, String productType, long priceMicros) {
        this.productId = productId;
        this.productType = productType;
        this.priceMicros = priceMicros;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * A subscription gets one invented offer whose token is "offer-" plus the product id, with one
     * pricing phase at the stored price. The real class returns the offers set up in Google Play,
     * and null for in-app products.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId, priceMicros)) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + ", productType=" + productType + ", priceMicros=" + priceMicros + "}";
    }

    public static class PricingPhase {
        private final long priceMicros;

        PricingPhase(long priceMicros) {
            this.priceMicros = priceMicros;
        }

        public long getPriceAmountMicros() {
            return priceMicros;
        }
    }

    public static class PricingPhases {
        private final long priceMicros;

        PricingPhases(long priceMicros) {
            this.priceMicros = priceMicros;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase(priceMicros));
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final long priceMicros;

        SubscriptionOfferDetails(String offerToken, long priceMicros) {
            this.offerToken = offerToken;
            this.priceMicros = priceMicros;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(priceMicros);
        }
    }
}
