/*
 * One product entry with id, type and flag; a missing type reads as "inapp" and a missing flag as
 * an empty string.
 */
package com.common.android.iap.billing.beans;

public class Sku {
    public static final String TYPE_SUBS = "subs";
    public static final String FLAG_CONSUME = "consume";

    private String id;
    private String type;
    private String flag;

    public String getId() {
        return id;
    }

    public String getType() {
        return type == null ? "inapp" : type;
    }

    public String getFlag() {
        return flag == null ? "" : flag;
    }
}
