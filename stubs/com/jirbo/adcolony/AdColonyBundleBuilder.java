// Stand-in for the AdColony AdMob mediation adapter (not served in this registry): only what this
// project calls. Nothing is set on the builder, so the extras bundle is empty.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {
    public static Bundle build() {
        return new Bundle();
    }
}
