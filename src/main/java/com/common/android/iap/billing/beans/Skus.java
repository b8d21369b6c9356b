package com.common.android.iap.billing.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品配置 iap-config.json (工程 assets 内置, 或远程配置 "iap_config" 的缓存), 由 SSCIAPHelper.configSkus
 * 交给 BillingClientLifecycle.configProductIds:
 * <pre>
 * {"skus": [
 *   {"id": "coins_100",   "type": "inapp", "flag": "consume"},
 *   {"id": "remove_ads",  "type": "inapp"},
 *   {"id": "vip_monthly", "type": "subs"}
 * ]}
 * </pre>
 * id: Google Play 商品 ID. type: "subs" ({@link Sku#TYPE_SUBS}) 为订阅, 其它或不写为 inapp.
 * flag: 仅对 inapp 有效, "consume" ({@link Sku#FLAG_CONSUME}) 表示购买后消耗 (可重复购买), 不写则购买后确认
 * (acknowledge), 为永久拥有. 订阅总是确认, 不消耗. "skus" 为空或不存在时不配置任何商品.
 */
public class Skus {
    private List<Sku> skus = new ArrayList<>();

    public List<Sku> getSkus() {
        return skus == null ? new ArrayList<>() : skus;
    }
}
