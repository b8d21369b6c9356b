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
    /** 各中介适配器 (adapter Class) 的 network extras, 每次请求 AdMob 广告时带上 */
    private static final Map<Class<?>, Bundle> adNetworkExtraBundles = new ConcurrentHashMap<>();

    public static long appStartTime = System.currentTimeMillis();
    /** 全屏广告(插屏/激励)是否正在显示 */
    public static boolean isFullScreenAdShowing = false;
    /** 用户是否点击了全屏广告(离开了游戏) */
    public static boolean bClickedFullScreenAd = false;
    /** 最近一次广告事件的参数, 用户点广告离开后回到游戏时再上报 */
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

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void addNetworkExtraBundle(Class<?> adapterClass, Bundle extras) {
        if (adapterClass != null && extras != null) {
            adNetworkExtraBundles.put(adapterClass, extras);
        }
    }

    public static Map<Class<?>, Bundle> getAdNetworkExtraBundles() {
        return adNetworkExtraBundles;
    }

    /**
     * 记录启动以来的时间线.
     */
    public static void logTimelineWithInfo(String info) {
        TLog.i(TAG, "[Timeline] +", System.currentTimeMillis() - appStartTime, " ms: ", info);
    }

    /**
     * ANR 看门狗: 定时向主线程投递一个任务, 超过 ANR_TIMEOUT_MS 还没执行就记录主线程的堆栈.
     */
    private static synchronized void startAnrWatchDog() {
        if (anrWatchDog != null) {
            return;
        }
        anrWatchDog = new Thread(() -> {
            while (anrWatchDogKeepRunning) {
                final AtomicBoolean ticked = new AtomicBoolean(false);
                new Handler(Looper.getMainLooper()).post(() -> ticked.set(true));
                try {
                    Thread.sleep(ANR_TIMEOUT_MS);
                } catch (InterruptedException e) {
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

    public static void keepRunningAnrWatchDog(boolean keepRunning) {
        anrWatchDogKeepRunning = keepRunning;
    }

    public static synchronized void releaseAnrWatchDog() {
        anrWatchDogKeepRunning = false;
        if (anrWatchDog != null) {
            anrWatchDog.interrupt();
            anrWatchDog = null;
        }
    }
}
