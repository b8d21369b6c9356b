/*
 * Puts one translucent black view over an activity's content and removes it again. show always
 * hides the previous overlay first, and the clickable overlay keeps touches from reaching the
 * views beneath. destroy hides the overlay and drops the singleton.
 */
package overlay;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class OverlayManager {
    private static OverlayManager instance;
    private View overlay;

    public static synchronized OverlayManager getInstance() {
        if (instance == null) {
            instance = new OverlayManager();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.hide();
        }
        instance = null;
    }

    public void show(Activity activity, int id, int alpha) {
        hide();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Without a content view nothing is added, and the earlier overlay has already been
        // removed.
        if (content == null) {
            return;
        }
        overlay = new View(activity);
        overlay.setId(id);
        // alpha is the opacity from 0 to 255; for example, 128 darkens the screen by about half.
        overlay.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        overlay.setClickable(true);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
