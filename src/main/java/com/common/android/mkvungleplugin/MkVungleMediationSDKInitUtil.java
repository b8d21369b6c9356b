/*
 * Sets Vungle's GDPR and CCPA consent from the family-design setting, then registers one extras
 * Bundle for both Vungle mediation adapter classes; the other mediation hooks have empty bodies.
 */
package com.common.android.mkvungleplugin;

import android.os.Bundle;

import com.common.android.base.AdDFF;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.monitor.MkBaseMediationSDKInitUtil;
import com.vungle.ads.VunglePrivacySettings;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleInterstitialAdapter;

public class MkVungleMediationSDKInitUtil extends MkBaseMediationSDKInitUtil {

	@Override
	public void initAdNetworkExtraBundle(){
		// Consent is true only when the app is not designed for families, so a family app passes
		// false to both GDPR and CCPA.
		boolean consent = !AdDFF.getInstance().isDesignForFamily();

		// 设置隐私框架（GDPR、CCPA）
		VunglePrivacySettings.setGDPRStatus(consent, "1.0.0");
		VunglePrivacySettings.setCCPAStatus(consent);

		// One Bundle instance is passed for both adapter classes.
		Bundle extras = new Bundle();
		// 为中介adapter绑定额外参数
		BaseApplication.addNetworkExtraBundle(VungleAdapter.class, extras);
		BaseApplication.addNetworkExtraBundle(VungleInterstitialAdapter.class, extras);
	}

	@Override
	public void checkMediationSDKInitializerStatus() {
	}

	@Override
	public void waitingAdMediationSDKInit(){
	}

	@Override
	public void endWaitingAdMediationSDKInit(){
	}

}
