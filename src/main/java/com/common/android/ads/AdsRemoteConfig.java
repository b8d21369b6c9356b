/*
 * Holds ad settings that Gson fills from remote JSON, matching keys by the SerializedName
 * annotations. Any key missing from the JSON keeps its field initializer, because the class has a
 * no-argument constructor. Ad unit id strings are returned raw. getAdsIds picks the phone or
 * tablet variant for a given ad type. The "in Q1" strings are comma-separated numbers that
 * parseIds turns into lists of distinct integers.
 */
package com.common.android.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.utils.AppUtils;
import com.common.android.utils.TLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come only from Gson deserialization. Nothing here mutates a field after that.
 */
public class AdsRemoteConfig {
    /**
     * The integer switches default to 0 when the key is absent, so absence reads the same as a
     * configured 0.
     */
    @SerializedName("ENABLE_MediationAdapterInitialization")
    private int enableMediationAdapterInitialization = 0;

    @SerializedName("ENABLE_ADS_EVENT")
    private int enableAdsEvent = 0;

    /**
     * String fields default to null when the key is absent. Their getters pass that null straight
     * through.
     */
    @SerializedName("ADMOB_APP_ID")
    private String admobAppId = null;

    @SerializedName("APP_IDS")
    private String appIds = null;

    @SerializedName("MEDIATION_PROVIDER")
    private String mediationProvider = null;

    @SerializedName("UNITY_GAME_ID")
    private String unityGameId = null;

    @SerializedName("MINTEGRAL_APP_ID")
    private String mintegralAppId = null;

    @SerializedName("MINTEGRAL_APP_KEY")
    private String mintegralAppKey = null;

    @SerializedName("PAD_BANNER_IDS")
    private String padBannerIds = null;

    @SerializedName("PHONE_BANNER_IDS")
    private String phoneBannerIds = null;

    @SerializedName("PHONE_INTERSTITIAL_IDS")
    private String phoneInterstitialIds = null;

    @SerializedName("PAD_INTERSTITIAL_IDS")
    private String padInterstitialIds = null;

    @SerializedName("PHONE_INTERSTITIAL_CROSS_IDS")
    private String phoneInterstitialCrossIds = null;

    @SerializedName("PAD_INTERSTITIAL_CROSS_IDS")
    private String padInterstitialCrossIds = null;

    @SerializedName("PHONE_REWARD_IDS")
    private String phoneRewardIds = null;

    @SerializedName("PAD_REWARD_IDS")
    private String padRewardIds = null;

    /**
     * Timers and the interval default to -1 when absent, which callers can test to tell "not
     * configured" from any value the JSON supplied.
     */
    @SerializedName("BANNER_Q1_TIMER")
    private int bannerQ1Timer = -1;

    @SerializedName("BANNER_Q2_TIMER")
    private int bannerQ2Timer = -1;

    @SerializedName("INTERSTITIAL_Q1_TIMER")
    private int interstitialQ1Timer = -1;

    @SerializedName("INTERSTITIAL_Q2_TIMER")
    private int interstitialQ2Timer = -1;

    @SerializedName("REQUEST_TIME_INTERVAL")
    private int requestTimeInterval = -1;

    @SerializedName("BANNER_REFRESH_TIMER")
    private int bannerRefreshTimer = -1;

    /**
     * These four lists hold comma-separated integers, such as "2,5", read only through the list
     * getters below.
     */
    @SerializedName("BANNER_IN_Q1")
    private String bannerInQ1 = null;

    @SerializedName("INTERSTITIAL_IN_Q1")
    private String interstitialInQ1 = null;

    @SerializedName("INTERSTITIAL_CROSS_IN_Q1")
    private String interstitialCrossInQ1 = null;

    @SerializedName("REWARD_IN_Q1")
    private String rewardInQ1 = null;

    public String getAppIds() {
        return appIds;
    }

    public int getBannerQ1Timer() {
        return bannerQ1Timer;
    }

    public int getBannerQ2Timer() {
        return bannerQ2Timer;
    }

    public int getBannerRefreshTimer() {
        return bannerRefreshTimer;
    }

    public List<Integer> getInterstitialCrossInQ1Ids() {
        return parseIds(interstitialCrossInQ1);
    }

    /**
     * Parses the same way as parseIds. For "3,x,3,,5" it returns [3, 5]: "x" is logged and
     * skipped, the empty piece is skipped, and the second 3 is dropped.
     */
    public List<Integer> getBannerInQ1Ids() {
        List<Integer> ids = new ArrayList<>();
        if(!TextUtils.isEmpty(bannerInQ1)){
            String[] idArrays = bannerInQ1.split(",");
            if(idArrays.length > 0){
                for (String item: idArrays){
                    if(!TextUtils.isEmpty(item)) {
                        try {
                            int index = Integer.parseInt(item);
                            // The linear contains check removes duplicates while keeping the order
                            // in which each number first appeared.
                            if(!ids.contains(index)){
                                ids.add(index);
                            }
                        } catch (NumberFormatException e){
                            // A bad entry is logged and skipped, so one bad item never empties the
                            // whole list.
                            Log.e("AdsRemoteConfig", "msg: " + item);
                        }
                    }
                }
            }
        }
        return ids;
    }

    public int getInterstitialQ1Timer() {
        return interstitialQ1Timer;
    }

    public int getInterstitialQ2Timer() {
        return interstitialQ2Timer;
    }

    public List<Integer> getInterstitialInQ1Ids() {
        return parseIds(interstitialInQ1);
    }

    public String getPadBannerIds() {
        return padBannerIds;
    }

    public String getPadInterstitialCrossIds() {
        return padInterstitialCrossIds;
    }

    public String getPadInterstitialIds() {
        return padInterstitialIds;
    }

    public String getPadRewardIds() {
        return padRewardIds;
    }

    public String getPhoneBannerIds() {
        return phoneBannerIds;
    }

    public String getPhoneInterstitialCrossIds() {
        return phoneInterstitialCrossIds;
    }

    public String getPhoneInterstitialIds() {
        return phoneInterstitialIds;
    }

    public String getPhoneRewardIds() {
        return phoneRewardIds;
    }

    public int getRequestTimeInterval() {
        return requestTimeInterval;
    }

    public List<Integer> getRewardInQ1Ids() {
        return parseIds(rewardInQ1);
    }

    /**
     * Returns the raw comma-separated string for the ad type, chosen by device class. The result
     * is null if that config key was absent. It stays "" if the type matches no case.
     */
    public String getAdsIds(Context context, AdType adType){
        // The tablet check runs once per call, so every case uses the same device class.
        boolean isTablet = AppUtils.isTablet(context);
        String ids = "";
        switch(adType){
            case AdTypeBannerAds:
                if(isTablet){
                    ids = getPadBannerIds();
                } else {
                    ids = getPhoneBannerIds();
                }
                break;
            case AdTypeInterstitialAds:
                if(isTablet){
                    ids = getPadInterstitialIds();
                } else {
                    ids = getPhoneInterstitialIds();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if(isTablet){
                    ids = getPadInterstitialCrossIds();
                } else {
                    ids = getPhoneInterstitialCrossIds();
                }
                break;
            case AdTypeRewardedAds:
                if(isTablet){
                    ids = getPadRewardIds();
                } else {
                    ids = getPhoneRewardIds();
                }
                break;
        }

        // Logs the chosen string on every call, including a null or empty result.
        TLog.w("getAdsIds", "type:", adType.getValue(), ",ids = ", ids);
        return ids;
    }

    //将字符串id拆分成List
    private List<Integer> parseIds(String ids){
        // Always returns a new, non-null list, which is empty when ids is null or "".
        List<Integer> idList = new ArrayList<>();
        if(!TextUtils.isEmpty(ids)){
            // split drops trailing empty pieces, but an inner empty piece from "1,,2" survives and
            // is filtered by the isEmpty check below.
            String[] idArrays = ids.split(",");
            if(idArrays.length > 0){
                for (String item: idArrays){
                    if(!TextUtils.isEmpty(item)) {
                        try {
                            // parseInt accepts a leading sign, so "-2" is kept, while " 5" with a
                            // space throws and is skipped.
                            int index = Integer.parseInt(item);
                            // For example, "4,4,1" yields [4, 1], keeping first-seen order.
                            if(!idList.contains(index)){
                                idList.add(index);
                            }
                        } catch (NumberFormatException e){
                            Log.e("AdsRemoteConfig", "msg: " + item);
                        }
                    }
                }
            }
        }
        return idList;
    }
}
