/*
 * Singleton that polls connectivity on the main thread for one registered listener. Setting a
 * listener cancels pending checks and starts a new one. Each check calls onPreCheck, shows or
 * hides SystemFunction's loading spinner when allowed, and then calls onPostCheck. While offline,
 * it reschedules itself every three seconds until the network returns or the listener changes.
 */
package com.common.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.listener.AnalyticsListener;
import com.common.android.system.SystemFunction;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    private static final long RETRY_INTERVAL_MS = 3000L;
    private static NetworkUtil instance;

    /**
     * Bound to the main looper, so every check runs on the UI thread whatever thread set the
     * listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnalyticsListener.NetworkListener networkListener;
    /**
     * Only stored and returned here; check does not consult it.
     */
    private boolean allowedToCheckNetwork = true;
    /**
     * Off by default; check touches the loading spinner only when this is on.
     */
    private boolean allowedToShowLoadingView = false;

    public static synchronized NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    /**
     * The context argument is ignored, and the same singleton is returned.
     */
    public static NetworkUtil getInstance(Context context) {
        return getInstance();
    }

    public static synchronized void destroy() {
        if (instance != null) {
            // Clearing the listener removes pending retries from the handler before the instance
            // is dropped.
            instance.setNetworkListener(null);
        }
        instance = null;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null context or a missing service reads as offline.
        return info != null && info.isConnected();
    }

    public boolean isAllowedToCheckNetwork() {
        return allowedToCheckNetwork;
    }

    public void setAllowedToCheckNetwork(boolean allowed) {
        allowedToCheckNetwork = allowed;
    }

    public void setAllowedToShowLoadingView(boolean allowed) {
        allowedToShowLoadingView = allowed;
    }

    public void setNetworkListener(AnalyticsListener.NetworkListener listener) {
        networkListener = listener;
        // Removes any queued check or retry, so only the newest listener is polled.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            handler.post(this::check);
        }
    }

    public int getCDNType() {
        // Returns 1 when isCN() is true, otherwise 0.
        return InternalInterfaceManager.getInstance().isCN() ? 1 : 0;
    }

    public void checkCDN(CDNCheckListener listener) {
        if (listener != null) {
            // Answers synchronously with the value getCDNType returns; no network probe is made.
            listener.onCDNChecked(getCDNType());
        }
    }

    private void check() {
        // Takes a snapshot of the listener so that one pass calls a single listener even if it is
        // replaced during the callbacks.
        AnalyticsListener.NetworkListener listener = networkListener;
        if (listener == null) {
            return;
        }
        listener.onPreCheck(this);
        boolean accessible = isNetworkConnected(CustomActivityManager.getInstance().getApplicationContext());
        TLog.d(TAG, "network accessible = ", accessible);
        SystemFunction system = SystemFunction.getInstance();
        if (system != null && allowedToShowLoadingView) {
            if (accessible) {
                system.closeLoadingView();
            } else {
                system.showLoadingView();
            }
        }
        listener.onPostCheck(this, accessible);
        // Retries only while offline and still on the same listener; offline at t=0 rechecks at
        // 3s, 6s and so on until the network returns.
        if (!accessible && networkListener == listener) {
            handler.postDelayed(this::check, RETRY_INTERVAL_MS);
        }
    }

    public interface CDNCheckListener {
        void onCDNChecked(int cdnType);
    }
}
