/*
 * A lazily created InMobi initializer shared through getInstance. destory clears the shared
 * reference, so the next getInstance builds a fresh object. onPreCreated sets its flag once per
 * instance. The init, waiting and lifecycle hooks are empty.
 */
package com.common.android.mkinmobiplugin;

import android.content.Context;

import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.callback.SDKInitializeListener;

public class MkInmobiSdkInitializer extends MkAdSdkInitializer {
    private final static String TAG = "MkFyberSdkInitializer";
    /**
     * This flag makes repeat onPreCreated calls return early; it starts false again only on an
     * instance created after destory.
     */
    boolean bPreCreated = false;

    private static MkInmobiSdkInitializer instance;

    protected static boolean sdkInited;

    public static MkInmobiSdkInitializer getInstance() {
        if (instance == null) {
            synchronized (MkInmobiSdkInitializer.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new MkInmobiSdkInitializer();
                }
            }
        }
        return instance;
    }

    public static void destory() {
        instance = null;
    }

    @Override
    public void onPreCreated() {
        if (bPreCreated) {
            return;
        }
        bPreCreated = true;
    }

    public void init(Context context, final String accountId, final SDKInitializeListener sdkInitializeListener) {

    }

    @Override
    public void startWaitingAdMediationSDKInit() {
    }

    @Override
    public void endWaitingAdMediationSDKInit() {
    }

    @Override
    public String getSDKName() {
        return "INMOBI-";
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
