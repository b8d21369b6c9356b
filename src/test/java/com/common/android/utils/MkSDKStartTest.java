package com.common.android.utils;

import static com.common.android.utils.MkSDKTestSupport.app;
import static com.common.android.utils.MkSDKTestSupport.gameActivity;
import static com.common.android.utils.MkSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.AdsManager;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.base.BaseInternalManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK start as a game does it: init, preProcess, and what the game hears. */
@RunWith(RobolectricTestRunner.class)
public class MkSDKStartTest {

    @After
    public void tearDown() {
        MkSDK.destroy();
        AppPlateform.setPlateform(1); // static: back to Android for the next tests
    }

    @Test
    public void otherStoreAsksPrivacyConsentThenSetsUpAds() throws Exception {
        Activity activity = gameActivity();
        boolean[] networkReady = {false};
        // With store code 33, preProcess shows the privacy consent dialog before anything else.
        new MkSDK.Builder(activity).setApplication(app()).appStoreCode(33).needIAP(false).build();
        InternalInterfaceManager.getInstance().setNetworkCheckLister(() -> networkReady[0] = true);

        MkSDK.getInstance().preProcess(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOK).performClick(); // "agree" is not ticked yet
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.check_agree_privacy)).setChecked(true);
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        // Consent is stored as "yes" under PrivacyAgreed, which is what later starts check.
        assertEquals("yes", BaseInternalManager.getLocalValueFromSP("PrivacyAgreed"));

        // 无远程或缓存配置：广告位取自 manifest
        assertTrue(waitFor(() -> networkReady[0]));
        assertNull(AdsManager.getInstance().getRemoteConfig());

        MkSDK.getInstance().preProcess(activity); // consent is remembered
        // No new dialog was shown, so the latest one is still the first.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declinedPrivacyExitsTheApp() {
        Activity activity = gameActivity();
        new MkSDK.Builder(activity).setApplication(app()).appStoreCode(33).needIAP(false).build();
        MkSDK.getInstance().preProcess(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Turns System.exit into an exception so the test JVM survives; checkPermission is left
        // empty so restoring the previous manager is allowed.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            dialog.findViewById(R.id.btnCancel).performClick();
            fail("decline must exit");
        } catch (SecurityException e) {
            // Declining exits with status 1 and never stores consent.
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertNull(BaseInternalManager.getLocalValueFromSP("PrivacyAgreed"));
    }

    @Test
    public void unityHearsNetworkReadyOnlyAfterUnityIsReady() throws Exception {
        Activity activity = gameActivity();
        List<String> unityMessages = new CopyOnWriteArrayList<>();
        // With appPlatform(4) and a Unity listener, the network-ready message is held until
        // unityIsReady runs.
        new MkSDK.Builder(activity).setApplication(app()).needIAP(false).appPlatform(4)
                .setUnityMessageListener((gameObject, method, message) -> unityMessages.add(method)).build();

        MkSDK.getInstance().preProcess(activity);
        assertTrue(waitFor(() -> InternalInterfaceManager.getInstance().isNetworkIsReady()));
        // The network is ready, yet the message has not been sent.
        assertFalse(unityMessages.contains("OnNetworkIsReady"));

        Method unityIsReady = MkSDK.class.getDeclaredMethod("unityIsReady"); // called by the Unity engine through JNI
        unityIsReady.setAccessible(true);
        unityIsReady.invoke(MkSDK.getInstance());
        assertTrue(unityMessages.contains("OnNetworkIsReady"));
    }

    @Test
    public void dataSyncRestoresTheBackupThenUploadsTheGamesData() throws Exception {
        Activity activity = gameActivity();
        // The backup is kept in these shared prefs, keyed by the anonymous user id.
        SharedPreferences backupServer = app().getSharedPreferences("backup_server_firebase", Context.MODE_PRIVATE);
        backupServer.edit().putString("user-1", "{\"level\":7}").commit();
        // A user id with no local data makes the start restore from the backup.
        BaseInternalManager.saveLocalValueToSP("AnonymousUserId", "user-1"); // signed in before, no local data
        boolean[] dataReady = {false};
        new MkSDK.Builder(activity).setApplication(app()).needIAP(false).needDataSync(true).build();
        MkSDK.getInstance().setAndroidDataSyncListener(() -> dataReady[0] = true);

        MkSDK.getInstance().preProcess(activity);
        assertTrue(waitFor(() -> dataReady[0]));
        InternalInterfaceManager manager = InternalInterfaceManager.getInstance();
        assertEquals("{\"level\":7}", manager.getUserData());

        manager.updateUserData("{\"level\":8}");
        // updateUserData marks the data unsynced until userDataSync finishes the upload.
        assertFalse(manager.isUserDataSynced());
        manager.userDataSync();
        assertTrue(waitFor(manager::isUserDataSynced));
        assertEquals("{\"level\":8}", backupServer.getString("user-1", null));
    }

    @Test
    public void getInstanceBeforeInitFails() throws Exception {
        Field instance = MkSDK.class.getDeclaredField("instance"); // a fresh process: no instance yet
        instance.setAccessible(true);
        // Without an instance, getInstance throws a RuntimeException with the message checked
        // below.
        instance.set(null, null);
        try {
            MkSDK.getInstance();
            fail("getInstance before init must fail");
        } catch (RuntimeException e) {
            assertEquals("MkSDK need to be initialized first!", e.getMessage());
        }
    }
}
