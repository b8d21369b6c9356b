/*
 * Shared map from unit id to the latest PromoNativeEvent: post stores or replaces, get reads, and
 * notifyClose removes. clear empties the map and drops the singleton, so the next getInstance
 * makes a new one.
 */
package crosspromo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        // The event's unit id must be non-null, since ConcurrentHashMap rejects null keys.
        events.put(event.getUnitId(), event);
    }

    public PromoNativeEvent get(String unitId) {
        return unitId == null ? null : events.get(unitId);
    }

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
