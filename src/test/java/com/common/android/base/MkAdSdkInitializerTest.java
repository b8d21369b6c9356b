package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.base.callback.SDKInitializeListener;
import com.common.android.mkadcolonyadapter.MkAdcolonyAdSdkInitializer;
import com.common.android.mkadcolonyadapter.MkAdColonyMediationSDKInitUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The initializer's state rules: waiting listeners, success / failure, state per SDK, mediation waiting. */
@RunWith(RobolectricTestRunner.class)
public class MkAdSdkInitializerTest {

    /** Records what it was told, e.g. "ok ok fail:boom ". */
    static class Recorder implements SDKInitializeListener {
        final StringBuilder log = new StringBuilder();

        @Override
        public void onSDKInitSuccess() {
            log.append("ok ");
        }

        @Override
        public void onSDKInitializing() {
            log.append("wait ");
        }

        @Override
        public void onSDKInitFailed(String error) {
            log.append("fail:").append(error).append(' ');
        }
    }

    static class TestInitializer extends MkAdSdkInitializer {
        final String name;

        TestInitializer(String name) {
            this.name = name;
        }

        /** What the network initializers do: answer at once when done, else wait (and start once). */
        void init(SDKInitializeListener listener) {
            if (isSdkInitialized(getSDKName())) {
                listener.onSDKInitSuccess();
                return;
            }
            cacheSDKInitializeListeners(listener);
            if (isSdkInitializing(getSDKName())) {
                listener.onSDKInitializing();
                return;
            }
            initializationStatus.put(getSDKName(), STATUS_INITIALIZING);
        }

        @Override public String getSDKName() { return name; }
        @Override public void startWaitingAdMediationSDKInit() { }
        @Override public void endWaitingAdMediationSDKInit() { }
        @Override public void onPreCreated() { }
        @Override public void onResume() { }
        @Override public void onPause() { }
    }

    @Before
    public void reset() {
        MkAdSdkInitializer.initializationStatus.clear();
    }

    @Test
    public void waitingListenersAreToldSuccessOnceAndLaterOnesAtOnce() {
        TestInitializer sdk = new TestInitializer("A-");
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        sdk.init(first);
        sdk.init(second);
        sdk.init(second); // the same listener waits once
        assertTrue(sdk.isSdkInitializing("A-"));
        assertFalse(new TestInitializer("B-").isSdkInitializing("B-")); // state is per SDK name

        sdk.doSDKInitializeSuccess("A-");
        sdk.doSDKInitializeSuccess("A-"); // nobody is waiting any more
        assertEquals("ok ", first.log.toString());
        assertEquals("wait wait ok ", second.log.toString());

        // a singleton re-created after destroy still knows the SDK is ready
        Recorder late = new Recorder();
        new TestInitializer("A-").init(late);
        assertEquals("ok ", late.log.toString());
    }

    @Test
    public void failureFailsWaitingListenersAndLaterOnesAtOnce() {
        TestInitializer sdk = new TestInitializer("C-");
        Recorder waiting = new Recorder();
        sdk.init(waiting);
        sdk.doSDKInitializeFail("C-", "boom");
        assertEquals("fail:boom ", waiting.log.toString());
        assertFalse(sdk.isSdkInitialized("C-"));
        assertFalse(sdk.isSdkInitializing("C-"));

        Recorder late = new Recorder();
        sdk.init(late);
        assertEquals("fail:boom ", late.log.toString());
    }

    @Test
    public void pluginWaitsForTheMediationInitInsteadOfConfiguringTheSdk() {
        Robolectric.buildActivity(android.app.Activity.class).setup();
        MkAdcolonyAdSdkInitializer.destory();
        MkAdColonyMediationSDKInitUtil util = new MkAdColonyMediationSDKInitUtil();
        util.waitingAdMediationSDKInit();
        Recorder plugin = new Recorder();
        MkAdcolonyAdSdkInitializer.getInstance().init(com.common.android.utils.CustomActivityManager.getInstance().getMainActivity(),
                "app1", "zone1", plugin);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", plugin.log.toString());

        util.endWaitingAdMediationSDKInit();
        assertEquals("ok ", plugin.log.toString());
    }
}
