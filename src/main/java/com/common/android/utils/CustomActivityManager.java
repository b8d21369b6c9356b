/*
 * Singleton driven by Android's activity lifecycle callbacks once setApplication registers it. The
 * first created activity becomes the main activity, and create and resume both set the top
 * activity. Pause records the last paused activity, and start and stop keep a count used for
 * background detection. Activities are held through weak references so the manager does not keep a
 * destroyed screen alive.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** 记录 Application、主页面、栈顶页面和应用是否在后台 */
public class CustomActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "CustomActivityManager";
    private static CustomActivityManager instance;

    private Application application;
    private WeakReference<Activity> mainActivity;
    private WeakReference<Activity> topActivity;
    // 最近一次 onPause 的页面
    private WeakReference<Activity> lastPausedActivity;
    /**
     * Incremented on start and decremented on stop; zero or less means no activity is visible.
     */
    private int startedCount = 0;
    /**
     * Only stored and returned here; callers decide what an ignored resume means.
     */
    private boolean ignoreResume = false;

    public static synchronized CustomActivityManager getInstance() {
        if (instance == null) {
            instance = new CustomActivityManager();
        }
        return instance;
    }

    public static synchronized void destroy() {
        // Unregisters first so the old instance stops receiving callbacks once it is dropped.
        if (instance != null && instance.application != null) {
            instance.application.unregisterActivityLifecycleCallbacks(instance);
        }
        instance = null;
    }

    public void setApplication(Application application) {
        // Registering the same application twice would deliver every callback twice, so a repeat
        // call returns early.
        if (application == null || application == this.application) {
            return;
        }
        // Switching to a new application detaches the old registration.
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        return application == null ? null : application.getApplicationContext();
    }

    public Activity getMainActivity() {
        return mainActivity == null ? null : mainActivity.get();
    }

    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public boolean isMainActivity(Activity activity) {
        return activity != null && activity == getMainActivity();
    }

    public boolean isAppBackground() {
        return startedCount <= 0;
    }

    // 是否从应用内的另一个页面 (广告页、更多游戏页等) 返回
    public boolean resumeFromInAppActivity(Activity activity) {
        Activity last = lastPausedActivity == null ? null : lastPausedActivity.get();
        // After an ad screen pauses and the game resumes, last is the ad screen, so the result is
        // true; when the same activity pauses and resumes, the result is false.
        return last != null && last != activity;
    }

    public void clearRecord() {
        // Forgets the last paused activity, so resumeFromInAppActivity returns false until the
        // next pause.
        lastPausedActivity = null;
    }

    public boolean isIgnoreResume() {
        return ignoreResume;
    }

    public void setWillIgnoreResumeFlag(boolean flag) {
        ignoreResume = flag;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Also refills the main slot after the previous main activity was destroyed or collected,
        // so the next created activity takes over.
        if (getMainActivity() == null) {
            mainActivity = new WeakReference<>(activity);
            TLog.d(TAG, "main activity = ", activity);
        }
        // A created activity counts as top at once, before it resumes.
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lastPausedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only the slots that point at this activity; the main slot is refilled by the next
        // onActivityCreated.
        if (activity == getMainActivity()) {
            mainActivity = null;
        }
        if (activity == getTopActivity()) {
            topActivity = null;
        }
    }
}
