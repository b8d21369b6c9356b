package com.common.android.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.base.BaseInternalManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared set-up of the MkSDK tests: a device with Play services, a resumed game activity, settings, waiting. */
final class MkSDKTestSupport {
    private MkSDKTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PackageInfo packageInfo() {
        // Edits to this shadow-held package info, such as meta-data, are what the app reads later.
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
    }

    static Bundle metaData() {
        PackageInfo info = packageInfo();
        // Null when the manifest declares no meta-data; created so callers can put keys into it.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        return info.applicationInfo.metaData;
    }

    /** Resets the SDK's static state and starts a game activity on a device with Google Play services. */
    static Activity gameActivity() {
        // Destroyed first so static SDK state from an earlier test does not carry over.
        MkSDK.destroy();
        CustomActivityManager.getInstance().setApplication(app());
        BaseInternalManager.APP_FILES_DIR = null;
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registers the Play services package so checks for it find it installed.
        shadowOf(app().getPackageManager()).installPackage(gms);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (background threads included), for up to 10 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads post their results to the main looper.
            Thread.sleep(10);
        }
        // Checked again so a condition met at the deadline still counts; false means timed out.
        return condition.getAsBoolean();
    }
}
