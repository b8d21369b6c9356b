// Stand-in for the Unity Ads AdMob mediation adapter (not served in this registry): a marker class,
// used as the key of its network extras bundle.
package com.google.ads.mediation.unity;

public class UnityAdapter {
}
