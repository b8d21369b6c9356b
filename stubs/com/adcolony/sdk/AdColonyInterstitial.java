// Stand-in for the AdColony SDK (not served in this registry): only what this project calls.
// 只能显示一次, 之后算作过期.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    final AdColonyInterstitialListener listener;
    private boolean used;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return used;
    }

    public boolean show() {
        if (used || AdColony.showing != null) return false;
        used = true;
        AdColony.showing = this;
        AdColony.MAIN.post(() -> listener.onOpened(this));
        return true;
    }
}
