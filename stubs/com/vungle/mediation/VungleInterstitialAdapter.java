// Stand-in for the Vungle AdMob mediation adapter (not served in this registry): a marker class,
// used as the key of its network extras bundle.
package com.vungle.mediation;

public class VungleInterstitialAdapter {
}
