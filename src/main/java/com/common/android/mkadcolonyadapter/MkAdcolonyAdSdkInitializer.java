/*
 * Configures the AdColony SDK through a lazily created singleton and collects each requested ad
 * unit id as a zone id in a static list. If the base class already records the SDK as initialized,
 * init answers at once. While a configure is pending, init caches the listener and reports
 * initializing. Otherwise it starts a sub thread that sleeps two seconds and then calls
 * AdColony.configure on the UI thread with the zone ids gathered so far. The mediation wait hooks
 * reuse the sdkInited flag, so no configure starts during the wait, and success is reported when
 * the wait ends.
 */
package com.common.android.mkadcolonyadapter;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class MkAdcolonyAdSdkInitializer extends MkAdSdkInitializer {

    private static final String TAG = "MkAdcolonyAdSdkInitializer";

    /**
     * Static guard that stops a second configure from starting. It is set before scheduling,
     * cleared only when configure returns false, and also set by startWaitingAdMediationSDKInit.
     */
    protected static boolean sdkInited = false;

    /**
     * Holds zone ids from every init call, duplicates included. Only the ids present when the
     * delayed configure runs are passed to AdColony.
     */
    static final List<String> zoneids = new ArrayList<String>();

    /**
     * @Field @instance : singleton .
     */
    private static volatile MkAdcolonyAdSdkInitializer instance = null;

    public MkAdcolonyAdSdkInitializer() {
        super();
    }

    /**
     * Uses double-checked locking on the volatile field, so concurrent first calls get the same
     * object.
     */
    public static MkAdcolonyAdSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkAdcolonyAdSdkInitializer.class) {
                if (instance == null) {
                    instance = new MkAdcolonyAdSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Only the singleton reference is dropped. The static sdkInited and zoneids keep their values
     * for the next instance.
     */
    public static void destory() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * @param activity    : activity used to configure the SDK .
     * @param appid       : Adcolony Ads App Id
     * @param adid        : Adcolony Ads Unit Id
     * @param sdkListener : listen sdk initialized status .
     */
    public void init(Activity activity, String appid, String adid, SDKInitializeListener sdkListener) {

        if (TextUtils.isEmpty(appid))
            throw new RuntimeException("Adcolony Ads SDK initialize need app id");

        // The id is added before the status checks, so calls that return early still add their id.
        zoneids.add(adid);

        if (isSdkInitialized(getSDKName())) {
            if (sdkListener != null)
                sdkListener.onSDKInitSuccess();
            return;
        }
        // The listener is cached before the initializing check, so a call that arrives while a
        // configure is pending still has its listener kept.
        cacheSDKInitializeListeners(sdkListener);

        if (isSdkInitializing(getSDKName())) {
            if (sdkListener != null)
                sdkListener.onSDKInitializing();
            return;
        }

        // No configure starts while sdkInited is already true, for example during the mediation
        // wait.
        if (sdkInited == false) {
            sdkInited = true;
            initializationStatus.put(getSDKName(), STATUS_INITIALIZING);
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                try {
                    // Wait before configuring the SDK on the UI thread
                    Thread.sleep(2000);
                    BaseApplication.runOnUiThread(() -> {
                        AdColonyAppOptions options = new AdColonyAppOptions();
                        TLog.d(TAG, "Ad zone ids size : ", zoneids.size());
                        if (AdColony.configure(activity, options, appid, zoneids.toArray(new String[zoneids.size()]))) {
                            MkAdcolonyAdSdkInitializer.getInstance().doSDKInitializeSuccess(MkAdcolonyAdSdkInitializer.getInstance().getSDKName());
                        } else {
                            sdkInited = false; // 下次 init 时重试
                            MkAdcolonyAdSdkInitializer.getInstance().doSDKInitializeFail(MkAdcolonyAdSdkInitializer.getInstance().getSDKName(), "AdColony.configure failed");
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted sleep reports failure but leaves sdkInited true, so later
                    // init calls do not start a new configure.
                    MkAdcolonyAdSdkInitializer.getInstance().doSDKInitializeFail(MkAdcolonyAdSdkInitializer.getInstance().getSDKName(), e.getMessage());
                }
            });
        }
    }

    @Override
    public void startWaitingAdMediationSDKInit() {
        // Sets the guard without configuring, so init calls during the wait only return early or
        // cache their listeners.
        sdkInited = true;
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
        // Reports success on behalf of mediation without calling AdColony.configure in this class.
        MkAdcolonyAdSdkInitializer.getInstance().doSDKInitializeSuccess(MkAdcolonyAdSdkInitializer.getInstance().getSDKName());
    }

    /**
     * @return short name of Adcolony SDK .
     */
    @Override
    public String getSDKName() {
        return "ADCOLONY-";
    }

    @Override
    public void onPreCreated() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
