/*
 * Keeps one PromoAdManager per placement key, plus the JSON last supplied for that key and an
 * on/off flag, in a process-wide singleton. handleCreative creates or reuses the manager for a key
 * and attaches listeners, and the refresh, load and trigger methods forward to that manager.
 * release tears down one key and drops the whole singleton once no managers remain, so a later
 * getInstance starts empty.
 */
package app.promo;

import android.text.TextUtils;

import com.common.android.utils.TLog;

import app.promo.data.PromoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

public class PromoCreativeManager {

    private static String TAG = "PromoAdCreativeManager";

    private boolean initialized = false;

    private ConcurrentHashMap<String, PromoAdManager> creatives = null;
    /**
     * Holds, per key, the JSON string most recently passed to handleCreative; getUrl returns it.
     */
    private ConcurrentHashMap<String, String> urls = new ConcurrentHashMap<>();
    private static PromoCreativeManager instance;
    private List<String> pendingKeys = new ArrayList<>();
    /**
     * Per-key enable flags; a key never set reads as disabled in isEnabled.
     */
    private ConcurrentHashMap<String, Boolean> enabledFlags = new ConcurrentHashMap<>();

    private int retryCount = 0;
    private String source = "";

    private PromoCreativeManager() {
        init();
    }
    public static synchronized PromoCreativeManager getInstance() {
            if (instance == null) {
                synchronized (PromoCreativeManager.class) {
                    if (instance == null) {
                        instance = new PromoCreativeManager();
                    }
                }
            }
            return instance;
    }
    ScheduledFuture<?> timer = null;

    private void init() {
        creatives = new ConcurrentHashMap<>();
        initialized = true;

    }
    /**
     * Releases the key's handler and forgets its JSON and flag. The emptiness check runs even for
     * a key that was never registered, so releasing any key while no managers exist also discards
     * the singleton.
     */
    public static synchronized void release(String key){
     if(instance!=null) {
       if (instance.creatives != null) {
         PromoAdManager creative = instance.creatives.get(key);
         if (creative != null) {
           creative.releaseHandler();
           instance.creatives.remove(key, creative);
         }
         instance.enabledFlags.remove(key);
         instance.urls.remove(key);
         // 其他key仍有素材时保留单例
         if (instance.creatives.isEmpty()) {
           instance.clear();
           instance = null;
         }
       }

     }
    }

    public String getSource() {
        return source;
    }

    public void enableKey(String key){
        if(TextUtils.isEmpty(key))return;
        enabledFlags.put(key,true);
    }
    public void setSource(String source) {
        this.source = source;
    }

    public void disableKey(String key){
        if(TextUtils.isEmpty(key))return;
        enabledFlags.put(key,false);
    }
    /**
     * A key already present keeps its existing manager, so setupPreloader runs only on a key's
     * first use until release; later calls just add the listener and overwrite the stored JSON,
     * even when it differs.
     */
    public synchronized void handleCreative(final String refer, final String key, final String jsonString, PromoCreativeListener listener) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(jsonString)) {
            TLog.e(TAG, "handlePromoAdCreativeJson: parameters contains null object");
            return;
        }
        PromoAdManager curObj = getCreativeByKey(key);
        if (curObj == null) {
            curObj = new PromoAdManager();
            curObj.setupPreloader(refer, jsonString, key);
        }
        curObj.addListener(listener);
        TLog.i(TAG, "handlePromoAdCreativeJson,PromoAdCreative OBJ:", curObj.toString(), "\n,key = ", key);
        creatives.put(key, curObj);
        urls.put(key,jsonString);
    }


    /**
     * Empty keys and keys never passed to enableKey or disableKey give false.
     */
    public boolean isEnabled(String key) {
      if(TextUtils.isEmpty(key))return false;
      if(enabledFlags.containsKey(key)){
        return enabledFlags.get(key);
      }else{
        return false;
      }
    }
    /**
     * Empties the manager map but leaves stored JSON and enable flags in place; cancel(false)
     * stops a pending timer task without interrupting one that is already running.
     */
    public  void clear() {
        if (   creatives != null) {
          creatives.clear();
        }
        initialized = false;
        if(null!=timer){
            timer.cancel(false);
        }
    }

    /**
     * Returns null when handleCreative was never called for the key, or after release removed it.
     */
    public String getUrl(String key){
        return urls.get(key);
    }
    /**
     * Like loadCreative and notifyUpdateByKey, silently ignores keys with no registered manager.
     */
    public void refreshCreative(String key, PromoConfig model) {
        if (creatives != null) {
            PromoAdManager curObj = creatives.get(key);
            if (null != curObj) {
                curObj.onAdConsumed(model);
            }
        }
    }

    public void notifyUpdateByKey(String key, String triggered) {
        if (null != creatives) {
            PromoAdManager curObj = creatives.get(key);
            if (null != curObj) {
                TLog.i(TAG, "mTrigger :notifyUpdatePromoAdCreativeByKey,PromoAdCreative OBJ:", curObj, "\n,key = ", key);
                curObj.setTrigger(triggered);
            }
        }
    }

    public void loadCreative(String key, PromoConfig model) {
        if (creatives != null) {
            PromoAdManager curObj = creatives.get(key);
            if (null != curObj) {
                    curObj.onAdCached(model, true);
            }
        }

    }


    /**
     * Returns null for an unknown key; handleCreative relies on this to decide whether to build a
     * new manager.
     */
    public PromoAdManager getCreativeByKey(String key) {
        if (null != creatives) {
            PromoAdManager curObj = creatives.get(key);
            if (null != curObj) {

                    TLog.i(TAG, "getPromoAdCreativeByKey,PromoAdCreative OBJ:", curObj.toString(), "\n,key = " + key);
                    return curObj;
            }
        }
        return null;
    }

}
