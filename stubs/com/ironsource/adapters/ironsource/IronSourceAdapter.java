// Stand-in for the IronSource AdMob mediation adapter (not served in this registry): a marker class,
// used as the key of its network extras bundle.
package com.ironsource.adapters.ironsource;

public class IronSourceAdapter {
}
