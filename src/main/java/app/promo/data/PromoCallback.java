/*
 * Receiver for the click, show and close events of an ad key.
 */
package app.promo.data;

import android.os.Bundle;

public interface PromoCallback {
     public void onAdClicked(String key);
     public void onAdShowed(String key);
     public void onAdClosed(String key, Bundle bundle);
}
