// Stand-in for Play Core in-app updates (not served in this registry): only what this project calls.
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    private static int storeVersionCode;
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    // 测试专用, 0 表示没有
    public static void setStoreVersionCode(int versionCode) {
        storeVersionCode = versionCode;
    }

    /**
     * Unlike Play, which asks the store, this stub compares the installed versionCode with the
     * value given to setStoreVersionCode; unregisterListener does nothing.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return Tasks.forResult(new AppUpdateInfo(storeVersionCode > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
        } catch (PackageManager.NameNotFoundException e) {
            return Tasks.forException(e);
        }
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }
}
