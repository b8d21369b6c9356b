package com.common.android.iap.billing.beans;

/**
 * iap-config.json 里的一个商品, 格式见 {@link Skus}.
 */
public class Sku {
    public static final String TYPE_SUBS = "subs";
    public static final String FLAG_CONSUME = "consume";

    private String id;
    private String type;
    private String flag;

    public String getId() {
        return id;
    }

    /** "subs" 为订阅, 其它 (或未写) 为 inapp. */
    public String getType() {
        return type == null ? "inapp" : type;
    }

    /** "consume" 为可消耗的 inapp, 其它 (或未写) 为不可消耗. */
    public String getFlag() {
        return flag == null ? "" : flag;
    }
}
