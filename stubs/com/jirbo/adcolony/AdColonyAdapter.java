// Stand-in for the AdColony AdMob mediation adapter (not served in this registry): a marker class,
// used as the key of its network extras bundle.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
