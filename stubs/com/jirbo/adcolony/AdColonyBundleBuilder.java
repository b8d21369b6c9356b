// Stand-in for the AdColony AdMob mediation adapter (not served in this registry): only what this
// project calls.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {
    public static Bundle build() {
        return new Bundle();
    }
}
