/*
 * Gson-mapped entry giving one app's bundle id, icon address and icon name.
 */
package com.common.android.moregame;

import com.google.gson.annotations.SerializedName;

// more_games JSON 里 "apps" 的一项
public class AppsBean {

    @SerializedName("bundle_id")
    public String bundle_id;

    @SerializedName("icon")
    public String icon;

    @SerializedName("icon_name")
    public String icon_name;
}
