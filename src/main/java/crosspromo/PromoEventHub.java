package crosspromo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按广告位 ID 保存最近加载的原生广告 (AdController 发布), 供展示页面 (AdmobNativeInterstitialActivity) 取用.
 */
public class PromoEventHub {
    private static PromoEventHub instance;
    private final Map<String, PromoNativeEvent> events = new ConcurrentHashMap<>();

    public static synchronized PromoEventHub getInstance() {
        if (instance == null) {
            instance = new PromoEventHub();
        }
        return instance;
    }

    public void post(PromoNativeEvent event) {
        events.put(event.getUnitId(), event);
    }

    public PromoNativeEvent get(String unitId) {
        return unitId == null ? null : events.get(unitId);
    }

    /** 该广告位的广告已展示并关闭, 不再保留 */
    public void notifyClose(String unitId) {
        if (unitId != null) {
            events.remove(unitId);
        }
    }

    public static synchronized void clear() {
        if (instance != null) {
            instance.events.clear();
        }
        instance = null;
    }
}
