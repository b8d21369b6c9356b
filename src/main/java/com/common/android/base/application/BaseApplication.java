package com.common.android.base.application;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    private static final long ANR_TIMEOUT_MS = 5000L;
    // 请求 AdMob 广告时带上的各适配器 extras
    private static final Map<Class<?>, Bundle> adNetworkExtraBundles = new ConcurrentHashMap<>();

    /**
     * Set again in onCreate, so timeline offsets count from Application creation.
     */
    public static long appStartTime = System.currentTimeMillis();
    public static boolean isFullScreenAdShowing = false;
    public static boolean bClickedFullScreenAd = false;
    // 用户点广告离开后, 回到游戏时再上报
    public static Bundle mGameEventParamsWrapper;

    private static volatile boolean anrWatchDogKeepRunning = true;
    private static Thread anrWatchDog;

    @Override
    public void onCreate() {
        super.onCreate();
        appStartTime = System.currentTimeMillis();
        CustomActivityManager.getInstance().setApplication(this);
        startAnrWatchDog();
        logTimelineWithInfo("Application onCreate");
    }

    /**
     * Runs inline when already on the main thread and is posted otherwise, so callers cannot rely
     * on either timing.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * A null class or bundle is ignored. A later bundle for the same adapter replaces the earlier
     * one.
     */
    public static void addNetworkExtraBundle(Class<?> adapterClass, Bundle extras) {
        if (adapterClass != null && extras != null) {
            adNetworkExtraBundles.put(adapterClass, extras);
        }
    }

    /**
     * Returns the map itself, not a copy.
     */
    public static Map<Class<?>, Bundle> getAdNetworkExtraBundles() {
        return adNetworkExtraBundles;
    }

    public static void logTimelineWithInfo(String info) {
        TLog.i(TAG, "[Timeline] +", System.currentTimeMillis() - appStartTime, " ms: ", info);
    }

    /**
     * Each cycle posts a tick to the main looper and sleeps 5 s. If the tick has not run by then,
     * the main thread was blocked at least that long, and its stack is logged. The null check
     * under the class lock keeps it to one thread. As a daemon it does not keep the process alive.
     */
    private static synchronized void startAnrWatchDog() {
        if (anrWatchDog != null) {
            return;
        }
        anrWatchDog = new Thread(() -> {
            while (anrWatchDogKeepRunning) {
                // A new flag each cycle, so a late tick from the previous cycle cannot answer this
                // one.
                final AtomicBoolean ticked = new AtomicBoolean(false);
                new Handler(Looper.getMainLooper()).post(() -> ticked.set(true));
                try {
                    Thread.sleep(ANR_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    // An interrupt from releaseAnrWatchDog ends the thread at once.
                    return;
                }
                if (!ticked.get()) {
                    Thread main = Looper.getMainLooper().getThread();
                    StringBuilder sb = new StringBuilder();
                    for (StackTraceElement element : main.getStackTrace()) {
                        sb.append("\n    at ").append(element);
                    }
                    TLog.e(TAG, "ANR: main thread blocked for more than ", ANR_TIMEOUT_MS, " ms", sb);
                }
            }
        }, "AnrWatchDog");
        anrWatchDog.setDaemon(true);
        anrWatchDog.start();
    }

    /**
     * Passing false stops the loop only after the current sleep, up to 5 s later. Passing true
     * while that old thread is still sleeping keeps it running instead of starting another.
     */
    public static synchronized void keepRunningAnrWatchDog(boolean keepRunning) {
        anrWatchDogKeepRunning = keepRunning;
        // 暂停后线程已退出: 恢复时重新启动
        if (keepRunning && anrWatchDog != null && !anrWatchDog.isAlive()) {
            anrWatchDog = null;
            startAnrWatchDog();
        }
    }

    /**
     * After this the field is null, so keepRunningAnrWatchDog(true) does not restart the watchdog.
     */
    public static synchronized void releaseAnrWatchDog() {
        anrWatchDogKeepRunning = false;
        if (anrWatchDog != null) {
            anrWatchDog.interrupt();
            anrWatchDog = null;
        }
    }
}
