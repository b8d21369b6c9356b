/*
 * Gson model of the remote configuration document; each field maps to the JSON key in its
 * annotation and stays null when that key is absent. Nested objects such as the child-directed
 * settings, ads config, more-games data and icon banner parse into their own types, while the rest
 * arrive as raw strings.
 */
package com.common.android.beans;

import com.common.android.ads.AdsRemoteConfig;
import com.common.android.base.AdDFF;
import com.common.android.moregame.MoreGameBean;
import com.google.gson.annotations.SerializedName;

import banner.CustomIconBanner;

// 中国区从阿里云 CDN 下载, 键与 Firebase 远程配置相同
public class AliYunRemoteConfig {
    @SerializedName("tag_for_child")
    public AdDFF tagForChild;
    @SerializedName("remote_config")
    public AdsRemoteConfig remoteConfig;
    @SerializedName("enable_ads_event")
    public String enableAdsEvent;
    @SerializedName("main_app_urls")
    public MainAppUrls mainAppUrls;
    @SerializedName("disable_subscription")
    public String disableSubscription;
    @SerializedName("more_games")
    public MoreGameBean moreGames;
    /**
     * The unnumbered key is read only by direct field access, since getCommonKeyByIndex skips it.
     */
    @SerializedName("common_key")
    public String commonKey;
    @SerializedName("common_key1")
    public String commonKey1;
    @SerializedName("common_key2")
    public String commonKey2;
    @SerializedName("common_key3")
    public String commonKey3;
    @SerializedName("common_key4")
    public String commonKey4;
    @SerializedName("common_key5")
    public String commonKey5;
    @SerializedName("common_key6")
    public String commonKey6;
    @SerializedName("common_key7")
    public String commonKey7;
    @SerializedName("common_key8")
    public String commonKey8;
    @SerializedName("common_key9")
    public String commonKey9;
    @SerializedName("common_key10")
    public String commonKey10;
    @SerializedName("custom_icon_banner")
    public CustomIconBanner customIconBanner;
    @SerializedName("exclude_events")
    public String excludeEvents;
    @SerializedName("iap_config")
    public String iapConfig;

    /**
     * Index 1 to 10 maps to commonKey1 to commonKey10, for example 3 gives keys[2], which is
     * commonKey3; 0, 11 or a negative index gives null.
     */
    public String getCommonKeyByIndex(int index) {
        String[] keys = {commonKey1, commonKey2, commonKey3, commonKey4, commonKey5,
                commonKey6, commonKey7, commonKey8, commonKey9, commonKey10};
        return index >= 1 && index <= keys.length ? keys[index - 1] : null;
    }
}
