package app.promo.data;

import android.os.Bundle;

public interface PromoCallback {
     public void onClick(String key);
     public void onClose(String key);
     public void onEvent(String key, Bundle bundle);
}
