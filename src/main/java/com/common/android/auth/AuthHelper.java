// 代替 Firebase 匿名登录 (本工程没有该服务)
package com.common.android.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;

import java.util.UUID;

/**
 * Keeps a random UUID in the SDK SharedPreferences as the anonymous user id, so the same install
 * reuses the same id across launches.
 */
public class AuthHelper {
    private static final String TAG = "AuthHelper";
    private static final String KEY_ANONYMOUS_UID = "AnonymousUserId";
    private static AuthHelper instance;

    private String userId;

    public static synchronized AuthHelper getInstance() {
        if (instance == null) {
            instance = new AuthHelper();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void signInAnonymously(final AuthListener listener) {
        String uid = BaseInternalManager.getLocalValueFromSP(KEY_ANONYMOUS_UID);
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            BaseInternalManager.saveLocalValueToSP(KEY_ANONYMOUS_UID, uid);
            uid = BaseInternalManager.getLocalValueFromSP(KEY_ANONYMOUS_UID); // 没有 Application 时为 null
        }
        userId = uid;
        // Success means the id survived the save and read-back; with no application context
        // nothing is stored and the listener gets onSignInFailed.
        final boolean success = !TextUtils.isEmpty(uid);
        TLog.d(TAG, "signInAnonymously: ", success ? "uid = " + uid : "failed");
        // The listener is called on the main thread after this method has returned, although the
        // work above ran synchronously, so userId is already set by then.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                if (success) {
                    listener.onSignInSuccess();
                } else {
                    listener.onSignInFailed();
                }
            }
        });
    }

    /**
     * Null until signInAnonymously has run.
     */
    public String getUserId() {
        return userId;
    }
}
