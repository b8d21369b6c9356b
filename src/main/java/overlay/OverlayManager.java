package overlay;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * 盖在页面上的半透明黑色遮罩 (全屏广告打开前、或等待处理时显示), 同时拦截点击.
 */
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

    /**
     * 在 activity 的内容区上显示遮罩 (主线程调用).
     * @param id    遮罩 View 的 id
     * @param alpha 黑色的透明度 0-255
     */
    public void show(Activity activity, int id, int alpha) {
        hide();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        overlay = new View(activity);
        overlay.setId(id);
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
