package com.common.android.iap.billing.beans;

import java.util.ArrayList;
import java.util.List;

// iap-config.json: {"skus": [{"id": "coins_100", "type": "inapp" 或 "subs", "flag": "consume" 或不写}]}
public class Skus {
    private List<Sku> skus = new ArrayList<>();

    public List<Sku> getSkus() {
        return skus == null ? new ArrayList<>() : skus;
    }
}
