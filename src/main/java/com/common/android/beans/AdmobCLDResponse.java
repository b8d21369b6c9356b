package com.common.android.beans;

/**
 * AdMob CLD 配置的应答 (Gson), AdsManager.init3rdPartyAdsSDKsForGMA 读取. JSON:
 * <pre>
 * {
 *   "initializerSettings": {
 *     "config": {
 *       "com.google.ads.mediation.unity.UnityMediationAdapter": { ... },
 *       "com.google.ads.mediation.adcolony.AdColonyMediationAdapter": { ... }
 *     }
 *   }
 * }
 * </pre>
 * config 的键是要初始化的中介适配器类名, 值是该适配器的设置 (这里不读).
 */
public class AdmobCLDResponse {
    private AdmobInitializationSettings initializerSettings;

    public AdmobInitializationSettings getInitializerSettings() {
        return initializerSettings;
    }
}
