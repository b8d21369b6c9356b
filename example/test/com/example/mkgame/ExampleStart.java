package com.example.mkgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example host under Robolectric (a device with Google Play services) and prints the SDK's log
 * until the SDK reports the network ready. Run by `mvn -B -Pexample test` (see pom.xml profile "example").
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to stdout, so the SDK's log shows in the test output.
        ShadowLog.stream = System.out;
        // Registers the Play services package with the shadow package manager, so the device looks
        // as if it has Google Play services.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        Robolectric.buildActivity(MainActivity.class).setup();

        // Waits at most 15 s of wall clock. Each pass idles the main looper, because under
        // Robolectric posted work runs only when the looper is idled.
        long deadline = System.currentTimeMillis() + 15000;
        while (!InternalInterfaceManager.getInstance().isNetworkIsReady() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle, so work posted during the final pass runs before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean ready = InternalInterfaceManager.getInstance().isNetworkIsReady();
        System.out.println("ExampleStart: network ready = " + ready + ", ads config = "
                + AppUtils.toJson(AdsManager.getInstance().getRemoteConfig()));
        assertTrue("the SDK did not report the network ready", ready);
    }
}
