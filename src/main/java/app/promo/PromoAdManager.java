/*
 * Keeps a rank-ordered pool of promotional creatives for one ad id, downloads their media files
 * ahead of time and hands a ready creative to registered listeners. setupPreloader must run first:
 * it merges the server JSON with the JSON cached on disk under cacheKey, buckets creatives by rank
 * in rankedCreatives, sorts rankList and seeds preCachedAds with creatives already ready to
 * display. setTrigger then starts a preload pass on a worker thread: preparePreloadList picks
 * creatives, and preloadBatch downloads them one after another through startDownloadAt and
 * checkNextDownload. The last step picks currentAd from preCachedAds and notifies listeners whose
 * key equals trigger. A main-thread handler carries the retry and counting messages of the
 * deprecated single-item path, and persistCreatives writes cachedAds back to disk.
 */
package app.promo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.ads.AdsAnalytics;
import app.promo.data.PromoConfig;
import com.common.android.InternalInterfaceManager;
import com.common.android.ads.platform.multiple.promoad.CachedCreativeData;
import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromoAdManager {
    /**
     * Listeners get onReady from pickFromPreCached without any filtering, but they get
     * onReadyFlagged only when their getKey() equals trigger.
     */
    private CopyOnWriteArrayList<PromoCreativeListener> listeners = new CopyOnWriteArrayList<>();
    private String adType;
    /**
     * Key that selects which listeners receive onReadyFlagged; setting it through setTrigger also
     * starts a preload pass.
     */
    private String trigger;
    /**
     * Set from the ad id in setupPreloader. It names the disk file holding the cached creative
     * JSON and, with a _TIME suffix, the shared-preferences entry holding the last fetch time in
     * milliseconds.
     */
    private String cacheKey;
    /**
     * Sent as ads_id in every download analytics bundle.
     */
    private String adsId;
    private String logTag = "PromoAdCreative";
    /**
     * Creative chosen by the last batch or by pickFromPreCached; the deprecated retry path in
     * handleCurrentAd and handleDownloadFailure works on it.
     */
    private PromoConfig currentAd;
    /**
     * Flat list that persistCreatives serializes; it stays null until loadCachedCreatives creates
     * it.
     */
    private CopyOnWriteArrayList<PromoConfig> cachedAds = null;
    /**
     * Creatives bucketed by getRank(). Each bucket is deduplicated with equals and shuffled in
     * place by preparePreloadList.
     */
    private ConcurrentHashMap<Integer, List<PromoConfig>> rankedCreatives;
    /**
     * Keys of rankedCreatives in ascending order, rebuilt by sortRankKeys; lower ranks are tried
     * first.
     */
    private ArrayList<Integer> rankList = null;
    private Gson gson = null;
    private Handler handler;
    /**
     * Creatives chosen for the current batch. It is cleared only when the batch callback set up in
     * updatePreloadAds2 runs, so entries left from an earlier pass count toward the next limit.
     */
    private CopyOnWriteArrayList<PromoConfig> preloadList = new CopyOnWriteArrayList<>();
    /**
     * Creatives whose files are ready, compared by isSameContent. pickFromPreCached draws from
     * this list, and preparePreloadList skips anything already in it.
     */
    private CopyOnWriteArrayList<PromoConfig> preCachedAds = new CopyOnWriteArrayList<>();

    public PromoAdManager() {

    }

    private interface AdListCallback{
        void onAdsReady(List<PromoConfig> adsReady);
    }

    /**
     * fromCache is true only when the file already existed with non-zero length and no download
     * was made. success is false for an empty URL, a failed download or an image that fails bitmap
     * validation.
     */
    interface DownloadCallback {
        void onDownloadResult(boolean success, boolean fromCache);
    }

    /**
     * Fired once a batch ends, either from checkNextDownload at the last index or from the handler
     * when finishedCount reaches totalCount.
     */
    private interface PreloadCallback {
        void onBatchDone();
    }

    /**
     * 按rank顺序把可展示且尚未预缓存的广告加入preloadList。
     *
     * @return true表示preloadList已达到数量上限。
     */
    private boolean preparePreloadList() {
        // Three creatives may be queued on the first batch and one on each later batch; firstBatch
        // is cleared at the end of preloadBatch.
        int maxCount;
        if (firstBatch){
            maxCount = 3;
        }else {
            maxCount = 1;
        }
        if (rankedCreatives != null) {
            // Ranks are walked in ascending order, so lower ranks fill the list first. Example: on
            // the first batch, rank 1 holds two displayable creatives and rank 2 holds three. Both
            // rank 1 creatives go in, then one from rank 2, and the check before the next rank 2
            // item returns true.
            for (int index = 0; index < rankList.size(); index++) {
                Integer rankKey = rankList.get(index);
                TLog.e(logTag, "[[TJL]]>>>preparePreloadList: rank = ", rankKey, ",mRankList size =", rankList.size(), ", index in mRankList = ", index);
                List<PromoConfig> rankItemList = rankedCreatives.get(rankKey);
                if (rankItemList != null) {
                    TLog.e(logTag, "[[TJL]]>>>preparePreloadList: rankItemList size =", rankItemList.size());
                    if (rankItemList.size() > 1) {
                        // Shuffling the stored bucket in place varies which creatives of equal
                        // rank get queued from one pass to the next.
                        Collections.shuffle(rankItemList);
                    }
                    if (preloadList == null) {
                        preloadList = new CopyOnWriteArrayList<>();
                    }
                    for (int i = 0; i < rankItemList.size(); i++) {
                        // The limit is checked before each add, so the list can reach maxCount on
                        // the last candidate while the method still returns false.
                        if (preloadList.size() >= maxCount) {
                            return true;
                        }
                        PromoConfig itemAsset = rankItemList.get(i);
                        boolean preCached = containsAd(preCachedAds,itemAsset);
                        // Only displayable creatives that are not already downloaded, judged by
                        // isSameContent, are queued.
                        if (itemAsset != null && itemAsset.isDisplayable() && !preCached) {
                            TLog.d(logTag,"[[TJL]]>>>preparePreloadList:mAssetsPreCachedList size = ",preCachedAds.size(),", contains: ", itemAsset, "? ",preCached);
                            TLog.d(logTag,"[[TJL]]>>>preparePreloadList:Insert to List: ", itemAsset, ", from rank ", rankKey);
                            preloadList.add(itemAsset);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds rankList from the current keys in ascending order. preparePreloadList and
     * initPreCachedAds iterate rankList, so this must run after rankedCreatives changes.
     */
    private void sortRankKeys() {
        if (rankedCreatives == null) { return; }
        rankList = new ArrayList<>(rankedCreatives.keySet());
        Collections.sort(rankList, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 > o2 ? 1 : -1;
            }
        });
    }

    /**
     * Wraps cachedAds in a CachedCreativeData and writes it as JSON to the file under cacheKey,
     * which loadCachedCreatives reads back on the next setup.
     */
    private void persistCreatives() {
        ensureGson();
        CachedCreativeData cacheData = new CachedCreativeData();
        cacheData.cachedDfpCustomPromoList = cachedAds;
        String json = gson.toJson(cacheData);
        saveCacheFile(json);
    }

    /**
     * After this, every message post is skipped because each sender checks handler for null, so
     * the retry and count messages stop.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


    /**
     * Deprecated retry loop for currentAd. A dismissed creative is reported to listeners at once
     * as ready. Otherwise its files are downloaded, and handleDownloadFailure either posts message
     * 1000, which calls this method again, or reports success. The loop ends when
     * isWithinLoadLimit turns false, and setTrigger then starts a fresh preload pass.
     */
    @Deprecated
    public void handleCurrentAd() {
        if (currentAd == null) {
            return;
        }
        String tag = currentAd.getType() + ": Level-" + currentAd.getRank() + ":" + currentAd.getStoreId() + "[" + currentAd.getUuid() + "]";
        // Dismissed serves as the downloaded flag: it is set on success and cleared on failure.
        if (currentAd.isDismissed()) {
            TLog.i(logTag, tag, " 广告资源已经下载。");

            for (PromoCreativeListener listener : listeners) {
                if (listener != null && trigger != null && trigger.equals(listener.getKey())) {
                    listener.onReadyFlagged(currentAd,adType, true);
                }
            }
            return;
        }
        if (currentAd.isWithinLoadLimit()) {
            //如果是个banner资源，则只要下载了gif即可
            if (PromoConfig.TYPE_BANNER.equals(currentAd.getType())) {
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    String gifUrl = currentAd.getGifDownloadUrl();
                    downloadFile(PromoConfig.TYPE_BANNER, gifUrl, (success, fromCache) -> handleDownloadFailure(!success));
                });
            } else if (PromoConfig.TYPE_BANNER2.equals(currentAd.getType())) {
                //如果是个banner2资源，则按顺序需要icon,gif下载完成。
                String iconUrl = currentAd.getIconDownloadUrl();
                String gifUrl = currentAd.getGifDownloadUrl();
                // Banner2 needs both files: the gif is fetched after the icon, and a failure of
                // either one counts as failure.
                downloadFile(PromoConfig.TYPE_BANNER2, iconUrl, (iconSuccess, fromCache) -> {
                    downloadFile(PromoConfig.TYPE_BANNER2, gifUrl, (gifSuccess, fromCache2) -> handleDownloadFailure(!iconSuccess || !gifSuccess));
                });
            } else {
                //如果是个vital资源，则按顺序需要图片/视频下载完成。
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    String videoUrl = currentAd.getVideoDownloadUrl();
                    String imageUrl = currentAd.getImageDownloadUrl();
                    // For the vital type the image goes first and then the video. The pair counts
                    // as failed only when both downloads fail, so one usable file is enough.
                    downloadFile(PromoConfig.TYPE_VITAL, imageUrl, (imageSuccess, fromCache) -> {
                        downloadFile(PromoConfig.TYPE_VITAL, videoUrl, (videoSuccess, fromCache2) -> handleDownloadFailure(!imageSuccess && !videoSuccess));
                    });
                });
            }
        } else {
            TLog.e(logTag, tag, " 广告资源下载重试次数已经超过3次。return");
            setTrigger(trigger);
        }
    }

    /**
     * Stores the current time in milliseconds; isCacheExpired measures the 24-hour window from
     * this value.
     */
    public void saveFetchTime() {
        BaseInternalManager.saveLocalValueToSP(cacheKey + "_TIME", "" + System.currentTimeMillis());
    }

    /**
     * Runs one preload pass on a new worker thread: preparePreloadList fills preloadList,
     * preloadBatch downloads it, and the batch callback resets the counters and clears preloadList
     * for the next pass. The work happens asynchronously, so the return value is always false.
     */
    public boolean updatePreloadAds2() {
        BaseInternalManager.getInstance().runOnNewSubThread(() -> {
            TLog.e(logTag, "CALL updatePreloadAds() on thread:",Thread.currentThread().getName());
            notifyCachedAds(adsReady -> {
                preloadBatch(adsReady, () -> {
                    TLog.i(logTag,"onBatchPreloadFinished------");
                    finishedCount = 0;
                    totalCount = 0;
                    if (preloadList != null){
                        preloadList.clear();
                    }
                });
            });

        });
        return false;
    }

    private void ensureGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
    }

    /**
     * Counts the non-vital, non-cache onAdCached calls between two persists.
     */
    int failCount = 0;

    /**
     * Replaces the stored copy with the same signature in preCachedAds and cachedAds, or appends
     * it, so the saved JSON carries the creative's updated state.
     */
    public void onAdConsumed(PromoConfig ad) {
        upsertAd(preCachedAds, ad);
        upsertAd(cachedAds, ad);
        onAdCached(ad, false);
    }

    private boolean downloading = false;
    /**
     * preloadBatch and the handler write both counters, and the batch callback resets them. Each
     * message 1002, 1003 or 1004 adds one to finishedCount.
     */
    private int finishedCount = 0;
    private int totalCount = 0;

    public boolean isCurrentReady() {
        if (currentAd != null) {
            return currentAd.isReadyToDisplay();
        }
        return false;
    }

    /**
     * Returns true when the stored fetch time is 24 or more whole hours old. Integer division
     * drops the remainder, so 23 hours 59 minutes still counts as 23. With no stored time the
     * cache is treated as fresh, and the caller then decides by whether cached data exists.
     */
    public boolean isCacheExpired() {
        String token = cacheKey + "_TIME";
        String timeStr = BaseInternalManager.getLocalValueFromSP(token);
        boolean cacheExpired = false;
        if (!TextUtils.isEmpty(timeStr)) {
            long t = Long.parseLong(timeStr);
            long deltaTime = System.currentTimeMillis() - t;
            //小时
            long deltaHour = deltaTime / 1000 / 3600;
            TLog.i(logTag, "check expired: delta =  ", deltaHour, " hour(s)");
            cacheExpired = deltaHour >= 24;
        }
        return cacheExpired;
    }

    /**
     * Builds cachedAds, rankedCreatives, rankList and preCachedAds from the server JSON and the
     * cached JSON. When the cache is expired or absent, the server list is parsed and stored, and
     * its fetch time is saved. Otherwise the two lists are compared by a combined signature key:
     * the cache is reused when the keys match and rebuilt from the server keys when they differ.
     * rankedCreatives must be non-null, which setupPreloader ensures.
     */
    private void loadCachedCreatives(String cacheData, String newDfpCustomPromo, String type) {
        if (isCacheExpired() || TextUtils.isEmpty(cacheData)) {
            TLog.i(logTag, type, "--> new data:" ,newDfpCustomPromo);
            try {
                // A parse error anywhere in the loop is caught below. The creatives read so far
                // stay in place, and saveFetchTime and persistCreatives are skipped.
                JsonArray array = new JsonParser().parse(newDfpCustomPromo).getAsJsonArray();
                Gson gs = new Gson();
                long t1 = System.currentTimeMillis();
                for (JsonElement jsonElement : array) {
                    PromoConfig ad = gs.fromJson(jsonElement, PromoConfig.class);
                    // Promos for this app's own package are never shown.
                    if(isOwnPackage(ad.getStoreId())){
                        continue;
                    }
                    // The clicked flag mirrors whether the promoted app is installed, and it is
                    // checked again on every load.
                    ad.setClicked(InternalInterfaceManager.getInstance().checkAppInstalled(ad.getStoreId()));
                    List<PromoConfig> ads = rankedCreatives.get(ad.getRank());
                    if (ads == null) {
                        ads = new ArrayList<>();
                    }
                    //避免重复的Key导致的服务器数据重复重复问题
                    if (!ads.contains(ad)) {
                        ads.add(ad);
                    }
                    rankedCreatives.put(ad.getRank(), ads);
                    if (cachedAds == null) {
                        cachedAds = new CopyOnWriteArrayList<>();
                    }
                    if(!cachedAds.contains(ad)){
                       cachedAds.add(ad);
                    }
                }
                TLog.i(logTag, "Promo ads json, parse json (loop json array) total cost:", System.currentTimeMillis() - t1, " ms");
                long t5 = System.currentTimeMillis();
                // The fetch time is saved only on this path, so the 24-hour window counts from the
                // last full parse and not from later loads inside the window.
                saveFetchTime();
                persistCreatives();
                TLog.i(logTag, "Promo ads json, save json cost:", System.currentTimeMillis() - t5, " ms");
            } catch (Exception e) {
                TLog.e(logTag, e.getMessage());
            }
        }else if(!TextUtils.isEmpty(cacheData)){
            TLog.i(logTag,"数据在24小时有效期内，开始相关处理逻辑---->>>");

            //定义旧缓存数据
            CopyOnWriteArrayList<PromoConfig> cacheDatas = new CopyOnWriteArrayList<>();
            //定义最新数据
            CopyOnWriteArrayList<PromoConfig> newDatas = new CopyOnWriteArrayList<>();
            if (cachedAds == null) {//将数据进行缓存
                cachedAds = new CopyOnWriteArrayList<>();
            }

            CachedCreativeData cacheJsonData = null;

            try {
                ensureGson();
                // A cache file that fails to parse is logged and treated as an empty old list.
                cacheJsonData = gson.fromJson(cacheData, CachedCreativeData.class);
                if (cacheJsonData != null){
                    cacheDatas.addAll(cacheJsonData.cachedDfpCustomPromoList);
                }
            } catch (Exception e) {
                TLog.e(logTag, e.getMessage());
            }

            try {
                JsonArray array = new JsonParser().parse(newDfpCustomPromo).getAsJsonArray();
                Gson gs = new Gson();
                List<PromoConfig> dfpCustomPromoList = new ArrayList<>();
                for(JsonElement jsonElement: array){
                    PromoConfig ad = gs.fromJson(jsonElement, PromoConfig.class);
                    if(isOwnPackage(ad.getStoreId())){
                        continue;
                    }
                    ad.setClicked(InternalInterfaceManager.getInstance().checkAppInstalled(ad.getStoreId()));
                    if(!dfpCustomPromoList.contains(ad)){
                        dfpCustomPromoList.add(ad);
                    }
                }
                newDatas.addAll(dfpCustomPromoList);

            } catch (Exception e){
                TLog.e(logTag, e.getMessage());
            }

            //判断缓存的KEY 与最新的KEY是否一致

            List<String> oldMd5Keys = collectAdKeys(cacheDatas);

            List<String> newMd5Keys = collectAdKeys(newDatas);

            // Each side is reduced to one MD5 of its ordered, deduplicated signatures, so any
            // added, removed or reordered creative changes the key.
            String  mixedOldKey = this.computeMixedKey(oldMd5Keys);
            TLog.i(logTag,"oldMixedKey:", mixedOldKey);
            String  mixedNewKey = this.computeMixedKey(newMd5Keys);
            TLog.i(logTag,"newMixedKey:", mixedNewKey);

            if (!TextUtils.isEmpty(mixedOldKey) && !TextUtils.isEmpty(mixedNewKey)){
                boolean isUpdate = false;
                if (!mixedOldKey.equals(mixedNewKey)) {
                    //本地缓存广告  与  最新广告交集
                    List<String> sameKeys = this.intersectKeys(oldMd5Keys, newMd5Keys);
                    // 取出新增的广告
                    List<String> addKeys = this.unionKeys(sameKeys, newMd5Keys);
                    // Example: old keys [a, b] and new keys [b, c] give sameKeys [b] and addKeys
                    // [b, c]. b is then taken from the old cache so its saved state is kept, c
                    // comes from the new data, and a is dropped.
                    if (addKeys != null && !addKeys.isEmpty()){
                        for(String key: addKeys){
                            // The cached copy wins over the fresh one, keeping the state the cache
                            // saved.
                            PromoConfig ad = findAdByKey(cacheDatas,key);
                            if(ad == null){
                                ad = findAdByKey(newDatas,key);
                            }
                            if(ad != null){
                                cachedAds.add(ad);
                            }
                        }
                    }
                    isUpdate = true;
                }
                //KEY一致时直接沿用旧缓存数据
                if (!isUpdate){
                    // The keys match, so the cached copies and their saved state are used as they
                    // are.
                    cachedAds.addAll(cacheDatas);
                }

                //重新整理封装rankedCreatives
                for (int index = 0; index < cachedAds.size(); index++) {
                    PromoConfig ad = cachedAds.get(index);
                    if (ad != null){
                        ad.setClicked(InternalInterfaceManager.getInstance().checkAppInstalled(ad.getStoreId()));
                        List<PromoConfig> ads = rankedCreatives.get(ad.getRank());
                        if (ads == null) {
                            ads = new ArrayList<>();
                        }
                        if (!ads.contains(ad)) {
                            ads.add(ad);
                        }
                        rankedCreatives.put(ad.getRank(), ads);
                    }
                }

                // 有新增的广告需要更新最新的数据到本地
                if(isUpdate){
                    TLog.i(logTag,"To Update CacheJson");
                    persistCreatives();
                }
            }
        }

        //只要是完成数据数据渲染，出来rankedCreatives。最后都要执行排序
        TLog.i(logTag, "mDfpCustomPromoMap size = ", rankedCreatives.size());
        // Sorting and seeding run on every path, including when either combined key is empty and
        // cachedAds is left as it was.
        sortRankKeys();
        initPreCachedAds();
    }

    public void saveCacheFile(String jsonStr) {
        BaseInternalManager.saveLocalValueToFile(cacheKey, jsonStr);
    }

    /**
     * 收集List中的广告唯一key
     */
    private List<String> collectAdKeys(List<PromoConfig> list) {
        // Keeps the first occurrence of each signature in list order; computeMixedKey depends on
        // that order.
        List<String> keys = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (PromoConfig item : list) {
                String key = item.getSignature();
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Handler on the main looper that serializes retries and batch counting. 1000 retries
     * currentAd, 1002 handles an item and then counts it, 1003 and 1004 only count, and 1005
     * retries one item without counting.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1000:
                            handleCurrentAd();
                            break;
                        case 1002:
                            PromoConfig config = (PromoConfig)msg.obj;

                            handleDownloadResult(config);
                            // falls through
                        case 1003:
                        case 1004:
                            finishedCount++;
                            // Once every item of the batch has reported, the counters are reset
                            // before the callback runs. Example: with totalCount 3, the third
                            // counted message fires it.
                            if(finishedCount >= totalCount){

                                finishedCount = 0;
                                totalCount = 0;
                                if (batchCallback != null){
                                    batchCallback.onBatchDone();
                                }
                            }
                            break;
                        case 1005:
                            TLog.i(logTag,"-------MSG_BATCH_PRELOAD-------");
                            PromoConfig config2 = (PromoConfig)msg.obj;

                            handleDownloadResult(config2);
                            break;
                        default:
                            break;
                    }

                }
            };
        }
    }

    public PromoConfig getCurrentAd() {
        return currentAd;
    }

    /**
     * Must be called before the preload methods. An empty server JSON returns before
     * rankedCreatives, rankList and the handler are created. The cache key and ads id change only
     * for a non-empty adId.
     */
    public void setupPreloader(String type, String dfpCustomPromo, String adId) {
        if (TextUtils.isEmpty(dfpCustomPromo)) {
            return;
        }
        if (!TextUtils.isEmpty(adId)) {
            this.adsId = adId;
        }
        if (!TextUtils.isEmpty(adId)) {
            this.cacheKey = adId;
        }

        adType = type;
        // Each call appends the id to the tag, so log lines can be told apart per ad id.
        this.logTag = this.logTag + "_" + "id:" + adId;

        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }


        if (rankedCreatives == null) {
            rankedCreatives = new ConcurrentHashMap<>();
        }
        if (rankList == null) {
            rankList = new ArrayList<>();
        }
        initHandler();

        String cachedJson = BaseInternalManager.getLocalValueFromFile(cacheKey);
        loadCachedCreatives(cachedJson, dfpCustomPromo, type);


    }


    /**
     * Groups preCachedAds by rank into fresh lists, then returns a random ready creative from the
     * lowest rank that has one. Before returning, it sends onReady to every non-null listener
     * regardless of trigger. Returns null when nothing is ready.
     */
    public PromoConfig pickFromPreCached(String debugInfo) {
        TLog.e(logTag, "[[TJL]]>>>pickAvailableFromPreCachedAdsList:", debugInfo);
        if (!preCachedAds.isEmpty()) {
            //Sort by Map
            ConcurrentHashMap<Integer, List<PromoConfig>> sortedMap = new ConcurrentHashMap<>();
            for (int index = 0; index < preCachedAds.size(); index++) {
                PromoConfig item = preCachedAds.get(index);
                TLog.i(logTag, "[[TJL]]>>>mAssetsPreCachedList item = ", item);
                Integer rank = item.getRank();
                List<PromoConfig> assetsList;
                if (!sortedMap.containsKey(rank)) {
                    assetsList = new ArrayList<>();
                    assetsList.add(item);
                    sortedMap.put(rank, assetsList);
                } else {
                    assetsList = sortedMap.get(rank);
                    assert assetsList != null;
                    assetsList.add(item);
                }
            }

            if (!sortedMap.isEmpty()) {
                List<Integer> mapKeys = new ArrayList<>(sortedMap.keySet());
                Collections.sort(mapKeys, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1 > o2 ? 1 : -1;
                    }
                });
                for (int i = 0; i < mapKeys.size(); i++) {
                    Integer currentKey = mapKeys.get(i);

                    TLog.e(logTag, "[[TJL]]>>>pickAvailableFromPreCachedAdsList,mapKeys size = ", mapKeys.size(), ",current key = ", currentKey);
                    List<PromoConfig> currentList = sortedMap.get(currentKey);
                    if (currentList != null) {
                        // pickRandomAd removes non-ready entries only from this temporary group;
                        // preCachedAds itself is not changed.
                        PromoConfig ad = pickRandomAd(currentList);
                        if (ad != null) {
                            for (PromoCreativeListener listener : listeners) {
                                if (listener != null) {
                                    listener.onReady(ad, adType);
                                }
                            }

                            return ad;
                        }
                    }

                }
            }
        }

        return null;
    }

    /**
     * Maps the URL's extension to a media code, comparing case-insensitively; for example, a URL
     * ending in .JPG gives 1. An empty URL or extension gives -1.
     */
    private int resolveMediaType(String url) {
        //1：图片  2：视频  3：GIF  -1：未知
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String fileExt = AppUtils.getFileExtFromUrl(url);
        if (TextUtils.isEmpty(fileExt)) {
            return -1;
        }
        if (".mp4".equals(fileExt.toLowerCase())) {
            return 2;
        } else if (".png".equals(fileExt.toLowerCase())
                || ".jpg".equals(fileExt.toLowerCase())
                || ".jpeg".equals(fileExt.toLowerCase())) {
            return 1;
        } else if (".gif".equals(fileExt.toLowerCase())) {
            return 3;
        }
        return -1;
    }


    /**
     * Deprecated per-item counterpart of handleCurrentAd. A dismissed item is reported ready.
     * Otherwise its files are fetched, and handleDownloadOutcome posts 1005 to retry or 1003 to
     * count success. Past the load limit it posts 1004, which counts the item as finished without
     * downloading.
     */
    @Deprecated
    public void handleDownloadResult(PromoConfig
                                            downloadedItem) {
        if(downloadedItem == null){
            return;
        }
        String tag = downloadedItem.getType() + ": Level-" + downloadedItem.getRank() + ":" + downloadedItem.getStoreId() + "[" + downloadedItem.getUuid() + "]";

        if (downloadedItem.isDismissed()) {
            TLog.i(logTag, tag, " 广告资源已经下载。");
            for (PromoCreativeListener listener : listeners) {
                if (listener != null && trigger != null && trigger.equals(listener.getKey())) {
                    listener.onReadyFlagged(downloadedItem,adType, true);
                }
            }
            return;
        }
        if (downloadedItem.isWithinLoadLimit()) {
            if (PromoConfig.TYPE_BANNER.equals(downloadedItem.getType())) {
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    String gifUrl = downloadedItem.getGifDownloadUrl();
                    downloadFile(PromoConfig.TYPE_BANNER, gifUrl, (success, fromCache) -> {
                        handleDownloadOutcome(downloadedItem, !success);
                    });
                });

            } else if (PromoConfig.TYPE_BANNER2.equals(downloadedItem.getType())) {
                //如果是个banner2资源，则按顺序需要icon,gif下载完成。
                String iconUrl = downloadedItem.getIconDownloadUrl();
                String gifUrl = downloadedItem.getGifDownloadUrl();
                // Banner2Check receives the gif URL and the item, and serves as the callback of
                // the icon download.
                downloadFile(PromoConfig.TYPE_BANNER2, iconUrl, new Banner2Check(this,gifUrl,
                        downloadedItem));
            } else {
                BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                    String videoUrl = downloadedItem.getVideoDownloadUrl();
                    String imageUrl = downloadedItem.getImageDownloadUrl();
                    // VitalCheck receives the video URL and the item, and serves as the callback
                    // of the image download.
                    downloadFile(PromoConfig.TYPE_VITAL, imageUrl, new VitalCheck(this,videoUrl,
                            downloadedItem));



                });
            }
        } else {
            TLog.e(logTag, tag, " 广告资源下载重试次数已经超过3次。return");

            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 1004;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Keeps the entries of keys that also occur in otherKeys, in the order of keys; neither input
     * list is changed.
     */
    public List<String> intersectKeys(List<String> keys, List<String> otherKeys) {
        List<String> result = new ArrayList<>(keys);
        result.retainAll(new ArrayList<>(otherKeys));
        return result;
    }

    /**
     * Returns the first creative whose signature equals key, or null for a null or empty list.
     */
    private PromoConfig findAdByKey(List<PromoConfig> ads, String key) {
        if (ads != null && !ads.isEmpty()) {
            for (PromoConfig item : ads) {
                if (item.getSignature().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Schedules persistCreatives on the thread pool: at once for vital creatives or cached
     * results, otherwise on every sixth call. Example: starting from failCount 0, calls one to
     * five raise it to 5 without saving, and the sixth call sees 5, resets it and saves.
     */
    public void onAdCached(PromoConfig adCached, boolean isFromCache) {
        if (adCached == null) {
            return;
        }
        boolean shouldUpdate = false;
        if (PromoConfig.TYPE_VITAL.equals(adCached.getType()) || isFromCache) {
            shouldUpdate = true;
            failCount = 0;
        } else {
            if (failCount++ == 5) {
                failCount = 0;
                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            BaseInternalManager.getInstance().getThreadPool().execute(this::persistCreatives);
        }
    }

    /**
     * Replaces the first element with the same signature, or appends when none matches, so this
     * method never adds a second copy. The list must be non-null.
     */
    private void upsertAd(CopyOnWriteArrayList<PromoConfig> ads, PromoConfig adCached) {
        int idx = -1;
        for (int i = 0; i < ads.size(); i++) {
            if (ads.get(i).getSignature().equals(adCached.getSignature())) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            ads.set(idx, adCached);
        } else {
            ads.add(adCached);
        }
    }


    /**
     * Duplicates are rejected by equals.
     */
    public void addListener(PromoCreativeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Changing the trigger always starts a new preload pass.
     */
    public void setTrigger(String trigger) {
        this.trigger = trigger;
        updatePreloadAds2();
    }

    /**
     * Picks at random. A non-ready pick is removed from candidates and the choice repeats on the
     * smaller list, so the caller's list is changed. Returns null once the list is empty. Example:
     * with [A, B] and A not ready, picking A removes it, and the next call can only return B, or
     * null if B is not ready either.
     */
    public PromoConfig pickRandomAd(List<PromoConfig> candidates) {
        if (candidates != null && !candidates.isEmpty()) {
            int randomIndex = new Random().nextInt(candidates.size());
            PromoConfig randomItem = candidates.get(randomIndex);

            if (randomItem != null) {
                TLog.i(logTag, "     ===>>> try to pickAvailableFromPreloadAdsList For next show: in level: ", randomItem.getRank(), ", index = ", randomIndex, ", showed times = ", randomItem.getShownCount(), ",frequency = ", randomItem.getFrequency());
                if (randomItem.isReadyToDisplay()) {

                    TLog.i(logTag, "     ===>>> pickAvailableFromPreloadAdsList For next show: [SUCCESSFULLY] in level: ", randomItem.getRank(), ", index = ", randomIndex, ", showed times = ", randomItem.getShownCount(), ",frequency = ", randomItem.getFrequency(), ",random item =", randomItem);
                    return randomItem;
                } else {
                    candidates.remove(randomItem);
                }
            }
            //recursive calling
            return pickRandomAd(candidates);
        }


        return null;
    }


    /**
     * Compares by isSameContent rather than equals; a null item is never found.
     */
    private boolean containsAd(List<PromoConfig> ads, PromoConfig assetsItem) {
        boolean flag = false;
        for (int index = 0; index < ads.size(); index++) {
            PromoConfig item = ads.get(index);
            if(assetsItem != null){
                if (item.isSameContent(assetsItem)) {
                    flag = true;
                    break;
                }
            }

        }
        return flag;
    }


    /**
     * True until the first preloadBatch call ends; it raises the preload limit from one to three.
     */
    private boolean firstBatch = true;


    /**
     * 准备preloadList并通过回调交给调用方。
     */
    private void notifyCachedAds(AdListCallback callback) {

        preparePreloadList();
        if (callback != null) {
            callback.onAdsReady(preloadList);
        }
    }

    /**
     * Downloads url into the app files directory under the MD5 of the URL plus its extension, so
     * the same URL always maps to the same file. An existing non-empty file is reported as a
     * success from cache, without a download. The method is synchronized on the manager, so two
     * calls cannot run the file check and start at the same time.
     */
    synchronized void downloadFile(String type, String url, DownloadCallback callback) {
        String dir = null;
        if (CustomActivityManager.getInstance().getApplicationContext() != null) {
            dir = BaseInternalManager.APP_FILES_DIR.getAbsolutePath();
        } else {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            String fileName = MD5Util.getValueEncodeByMD5(url) + AppUtils.getFileExtFromUrl(url);
            String filePath = dir + File.separator + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                // A zero-length file is deleted so that it is fetched again instead of being
                // served from cache.
                if(file.length() == 0){
                    Log.e(logTag,"File is empty, deleted");
                    file.delete();
                }
            }
            String picName = AppUtils.getFileNameFromUrl(url);
            final int mediaType = resolveMediaType(url);

            if (!file.exists()) {
                TLog.d(logTag, "File downloading,url:", url);
                long time = System.currentTimeMillis();
                PRDownloader.download(url, dir, fileName).build().start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        switch (mediaType) {
                            case 1:
                                // Images are checked as bitmaps before being kept. A file that
                                // fails is deleted and reported as a failed, non-cached result.
                                if (!Utils.isValidBitmap(filePath)) {
                                    file.delete(); // 损坏的图片不留作缓存
                                    if (callback != null){
                                        callback.onDownloadResult(false, false);
                                    }
                                    return;
                                }
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("ads_id", adsId);
                                bundle1.putString("image_name", picName);
                                // Elapsed seconds with a fraction; for example, a start at 1500 ms
                                // and a finish at 3700 ms give 2.2.
                                bundle1.putString("download_time", (System.currentTimeMillis() - time) / 1000f + "");
                                AdsAnalytics.sendEvent(PromoConfig.TYPE_VITAL.equals(type) ? "moki_vitial_image_download_success" : "moki_banner_image_download_success", bundle1);
                                break;
                            case 2:
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("ads_id", adsId);
                                bundle3.putString("video_name", picName);
                                // This case subtracts whole seconds, so the same times give 3 - 1
                                // = 2.
                                bundle3.putString("download_time", (System.currentTimeMillis() / 1000 - time / 1000) + "");
                                AdsAnalytics.sendEvent("moki_vitial_video_download_success", bundle3);
                                break;
                            case 3:
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("ads_id", adsId);
                                bundle2.putString("image_name", picName);
                                bundle2.putString("download_time", (System.currentTimeMillis() - time) / 1000f + "");
                                AdsAnalytics.sendEvent("moki_banner_gif_download_success", bundle2);
                                break;
                        }

                        TLog.d(logTag, "file is downloaded,url:", url);
                        if(callback != null){
                            callback.onDownloadResult(true, false);
                        }
                    }


                    @Override
                    public void onError(com.downloader.Error error) {
                        if(callback != null){
                            callback.onDownloadResult(false, false);
                        }
                    }
                });

                // The start event is sent right after the download is queued, not when it
                // finishes.
                Bundle bundle = new Bundle();
                bundle.putString("ads_id", adsId);
                String event = "";
                switch (mediaType) {
                    case 1:
                        bundle.putString("image_name", picName);
                        event = PromoConfig.TYPE_VITAL.equals(type) ? "moki_vitial_image_download_start" : "moki_banner_image_download_start";
                        break;
                    case 2:
                        bundle.putString("video_name", picName);
                        event = PromoConfig.TYPE_VITAL.equals(type) ? "moki_vitial_video_download_start" : "";
                        break;
                    case 3:
                        bundle.putString("image_name", picName);
                        event = PromoConfig.TYPE_VITAL.equals(type) ? "" : "moki_banner_gif_download_start";
                        break;
                }
                AdsAnalytics.sendEvent(event, bundle);
            } else {
                if(callback != null){
                    callback.onDownloadResult(true, true);
                }
            }
        } else if (callback != null) {
            callback.onDownloadResult(false, false);
        }
    }

    private PreloadCallback batchCallback = null;

    /**
     * Starts a batch: totalCount and batchCallback are set before the first download, and the
     * items then run through startDownloadAt one at a time. An empty list instead picks a ready
     * creative from preCachedAds at once and reports it with the flag true. In both cases
     * firstBatch ends here.
     */
    public void preloadBatch(List<PromoConfig> assetsToDownload, PreloadCallback callback) {
        finishedCount = 0;
        totalCount = assetsToDownload.size();
        batchCallback = callback;
        if (!assetsToDownload.isEmpty()) {
            TLog.i(logTag, "[[TJL]]>>>Batch to download ", assetsToDownload.size(), " objects");
            startDownloadAt(assetsToDownload, 0);
        } else {
            TLog.w(logTag, "[[TJL]]>>>Batch to download is not need! mPreloadList size = ", assetsToDownload.size());
            currentAd = pickFromPreCached("Batch to download is not need");
            if (currentAd != null && currentAd.isReadyToDisplay()) {
                TLog.w(logTag, "[[TJL]]>>>Batch to download is not need!mCurrentDfpCustomPromo != null");

                for (PromoCreativeListener listener : listeners) {
                    if (listener != null) {

                        if (listener != null && trigger != null && trigger.equals(listener.getKey())) {
                            listener.onReadyFlagged(currentAd,adType, true);
                        }

                    }

                }
            }
        }
        firstBatch = false;
    }

    /**
     * Called when the item at currentIndex finishes, and the item's own isCached() decides the
     * outcome. A cached item is marked dismissed and added to preCachedAds; otherwise its load
     * count goes up. After the last index the batch callback fires, then currentAd is picked and
     * reported to matching listeners with the flag false. Before the last index, the next item
     * starts.
     */
    void checkNextDownload(List<PromoConfig> assetsToDownload, int currentIndex, boolean success) {
        // An index past the end stops the chain without firing the batch callback.
        if (assetsToDownload == null || assetsToDownload.isEmpty() || assetsToDownload.size() <= currentIndex) {
            TLog.d(logTag, "[[TJL]]>>>checkNextDownloadTurn:return------1 ");
            return;
        }
        PromoConfig downloadedItem = assetsToDownload.get(currentIndex);
        if (downloadedItem == null) {
            TLog.d(logTag, "[[TJL]]>>>checkNextDownloadTurn:return----2 ");
            return;
        }
        if(downloadedItem.isCached()){
            downloadedItem.setDismissed(true);
            if(!containsAd(preCachedAds,downloadedItem)){
                preCachedAds.add(downloadedItem);
            }
        } else {
            downloadedItem.incrementLoadCount();
        }

        if (currentIndex == assetsToDownload.size() - 1) {
            if (batchCallback != null) {
                batchCallback.onBatchDone();
            }
            currentAd = pickFromPreCached("Batch pre load");
            if (currentAd != null) {
                for (PromoCreativeListener listener : listeners) {
                    if (listener != null && trigger != null && trigger.equals(listener.getKey())) {
                        listener.onReadyFlagged(currentAd,adType, false);
                    }
                }
            }

        } else {
            startDownloadAt(assetsToDownload, currentIndex + 1);
        }
    }

    /**
     * Starts the download for one index on a new worker thread. For a banner, the gif result goes
     * straight to checkNextDownload, which starts the next index. Banner2 and vital items pass the
     * list and index to Banner2Load and VitalLoad, which serve as the callback of the first
     * download.
     */
    public void startDownloadAt(List<PromoConfig> assetsToDownload, int index) {
        final PromoConfig pItem = assetsToDownload.get(index);
        if (pItem == null) {
            return;
        }
        if (PromoConfig.TYPE_BANNER.equals(pItem.getType())) {
            TLog.i(logTag, "[[TJL]]>>>Call runOnCurrentSubThread: fuck thread = ", Thread.currentThread().getName());
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                String gifUrl = pItem.getGifDownloadUrl();
                downloadFile(PromoConfig.TYPE_BANNER, gifUrl, (success, fromCache) -> {
                    checkNextDownload(assetsToDownload, index, success);
                });
            });

        } else if (PromoConfig.TYPE_BANNER2.equals(pItem.getType())) {
            //如果是个banner2资源，则按顺序需要icon,gif下载完成。
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                String iconUrl = pItem.getIconDownloadUrl();
                String gifUrl = pItem.getGifDownloadUrl();
                TLog.i(logTag, "[[TJL]]>>>Call runOnCurrentSubThread: fuck2 thread = ", Thread.currentThread().getName());
                downloadFile(PromoConfig.TYPE_BANNER2, iconUrl, new Banner2Load(this,gifUrl,
                        assetsToDownload,index));
            });

        } else {
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                String videoUrl = pItem.getVideoDownloadUrl();
                String imageUrl = pItem.getImageDownloadUrl();
                downloadFile(PromoConfig.TYPE_VITAL, imageUrl, new VitalLoad(this,videoUrl,
                        assetsToDownload,index));


            });
        }
    }

    /**
     * Concatenates the keys in order and hashes the result, so the same signatures in a different
     * order give a different key.
     */
    private String computeMixedKey(List<String> keys) {
        StringBuilder builder = new StringBuilder();
        if (keys != null){
            for(String key: keys){
                builder.append(key);
            }
        }

        return MD5Util.getValueEncodeByMD5(builder.toString());
    }

    /**
     * Returns keys followed by the entries of otherKeys that are not in keys. When keys is their
     * intersection, as in loadCachedCreatives, the result holds every key of otherKeys, with the
     * shared ones first.
     */
    public List<String> unionKeys(List<String> keys, List<String> otherKeys){
        List<String> result = new ArrayList<>(keys);
        List<String> list = new ArrayList<>(otherKeys);
        list.removeAll(result);
        result.addAll(list);
        return result;
    }

    /**
     * True only when storeId equals this app's package name; false when there is no context or no
     * storeId.
     */
    private boolean isOwnPackage(String storeId) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            if(!TextUtils.isEmpty(storeId)){
                String packageName = context.getApplicationInfo().packageName;
                return storeId.equals(packageName);
            }
        }
        return false;
    }

    /**
     * Seeds preCachedAds with every creative that is already ready to display. It walks ranks in
     * ascending order and skips creatives already present by isSameContent, so rankList must be
     * sorted first.
     */
    private void initPreCachedAds(){
        if (rankedCreatives == null) { return; }
        for (int index = 0; index < rankList.size(); index++) {
            int rank = rankList.get(index);
            List<PromoConfig> rankItemList = rankedCreatives.get(rank);
            if (rankItemList != null) {
                for (int i = 0; i < rankItemList.size(); i++) {
                    PromoConfig asset = rankItemList.get(i);
                    if(asset != null && asset.isReadyToDisplay()){
                        if(!containsAd(preCachedAds,asset)){
                            preCachedAds.add(asset);
                        }
                    }
                }
            }
        }
        if(preCachedAds != null){
            TLog.e(logTag,"initAssetsPreCachedList: size = ",preCachedAds.size());
        }
    }


    /**
     * On failure it raises currentAd's load count, clears its dismissed flag and posts 1000, so
     * handleCurrentAd tries again on the main thread. On success it marks the creative dismissed
     * and reports it to listeners matching trigger.
     */
    @Deprecated
    private void handleDownloadFailure(boolean failed) {
        if (currentAd != null) {
            String tag = currentAd.getType() + ": Level-" + currentAd.getRank() + ":" + currentAd.getStoreId() + "[" + currentAd.getUuid() + "]";
            if (failed) {
                currentAd.incrementLoadCount();
                currentAd.setDismissed(false);
                if (handler != null) {
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 1000;
                    handler.sendMessage(msg2);
                }

                TLog.i(logTag, tag, " 广告资源下载失败，重试:" + currentAd.getLoadCount());
            } else {
                int loadCount = currentAd.getLoadCount();
                // loadCount 0 means the first attempt succeeded; otherwise it is the number of
                // failed attempts before this one.
                TLog.i(logTag, tag + (loadCount == 0 ? " --->>广告资源在第1次请求下载成功。" : " --->>广告资源在第" + loadCount + "次重试请求下载成功。"));
                currentAd.setDismissed(true);

                if (currentAd != null) {
                    for (PromoCreativeListener listener : listeners) {
                        TLog.w(logTag, "PromoAdStateListener ," + "mTrigger : ", trigger + ", listener =" + listener);
                        if (listener != null && trigger != null && trigger.equals(listener.getKey())) {
                            listener.onReadyFlagged(currentAd,adType, false);
                        }
                    }
                }
            }
        }
    }
    /**
     * Works like handleDownloadFailure for a given item, except that retries go through message
     * 1005 with the item, and success posts 1003 so the batch counter advances.
     */
    @Deprecated
    void handleDownloadOutcome(PromoConfig config, boolean failed) {
        if (config != null) {
            String tag = config.getType() + ": Level-" + config.getRank() + ":" + config.getStoreId() + "[" + config.getUuid() + "]";
            if (failed) {
                config.incrementLoadCount();
                config.setDismissed(false);
                if (handler != null) {
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 1005;
                    msg2.obj = config;
                    handler.sendMessage(msg2);
                }

                TLog.i(logTag, tag, " 广告资源下载失败，重试:" + config.getLoadCount());
            } else {
                int loadCount = config.getLoadCount();
                TLog.i(logTag, tag + (loadCount == 0 ? " --->>广告资源在第1次请求下载成功。" : " --->>广告资源在第" + loadCount + "次重试请求下载成功。"));
                if (handler != null) {
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 1003;
                    msg2.obj = config;
                    handler.sendMessage(msg2);
                }

                config.setDismissed(true);

                for (PromoCreativeListener listener : listeners) {
                    if (listener != null && trigger != null && trigger.equals(listener.getKey())) {
                        listener.onReadyFlagged(config,adType, false);
                    }
                }
            }
        }
    }




}
