/*
 * Process-wide singleton that gathers the AdControllers of the interstitial, house-interstitial
 * and rewarded managers into one list. load rebuilds the list and only then marks the manager
 * initialized. getQueue returns the live list itself, not a copy.
 */
package ads.interstitial;

import java.util.ArrayList;
import java.util.List;

// 用于找出共用同一广告位 ID 的 AdController
public class AdsQueueManager {
    private static AdsQueueManager instance;
    private final List<AdController> queue = new ArrayList<>();
    private boolean initialized = false;

    public static synchronized AdsQueueManager getInstance() {
        if (instance == null) {
            instance = new AdsQueueManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void load() {
        // Clearing first keeps a repeated load from adding the same controllers twice.
        queue.clear();
        addAll(InterstitialManager.getInstance().getAds());
        addAll(HouseInterstitialManager.getInstance().getAds());
        addAll(RewardedAdManager.getInstance().getAds());
        initialized = true;
    }

    /**
     * A manager that returns null is skipped.
     */
    private void addAll(List<AdController> ads) {
        if (ads != null) {
            queue.addAll(ads);
        }
    }

    public List<AdController> getQueue() {
        return queue;
    }
}
