/*
 * Requests Android runtime permissions and reports the outcome to a PermissionListener and, when
 * one is set, as a message to the configured game object. If every permission is already granted,
 * the result is reported at once. Otherwise a headless fragment is added to the activity and asks
 * only for the missing permissions. When the answer arrives, the fragment removes itself and
 * routes the result back through the singleton.
 */
package com.common.android.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    private static final int REQUEST_CODE = 171;
    private static PermissionHelper instance;

    private Context context;
    private UnityMessageListener unityMessageListener;

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUnityMessageListener(UnityMessageListener listener) {
        unityMessageListener = listener;
    }

    public void requestPermission(Activity activity, PermissionListener listener, String... permissions) {
        // The stored context, set by setup, takes precedence for the permission check; the
        // activity is still required to host the fragment.
        Context ctx = context != null ? context : activity;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only denied permissions go into the request, but both the immediate path and the
            // fragment path report the full original list.
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            notifyResult(listener, true, permissions);
            return;
        }
        TLog.d(TAG, "requestPermission: ", missing);
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = permissions;
        // commitNow attaches the fragment before requestPermissions is called on it.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void notifyResult(PermissionListener listener, boolean granted, String... permissions) {
        if (listener != null) {
            if (granted) {
                listener.onPermissionGranted(permissions);
            } else {
                listener.onPermissionDenied();
            }
        }
        if (unityMessageListener != null) {
            // Permissions are joined with commas, e.g. "a,b".
            unityMessageListener.sendMessage(InternalInterfaceManager.getInstance().getGameObjectName(),
                    granted ? "OnPermissionGranted" : "OnPermissionDenied", TextUtils.join(",", permissions));
        }
    }

    public static class RequestFragment extends Fragment {
        /**
         * Filled in by requestPermission before the fragment is attached; the defaults are a null
         * listener and an empty list.
         */
        PermissionListener listener;
        String[] permissions = new String[0];

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            // Starts false for an empty result array, then any single denial turns it false:
            // {GRANTED, DENIED} gives false, while {GRANTED, GRANTED} gives true.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // commitAllowingStateLoss lets the removal go ahead even after the activity has saved
            // its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Goes through the current singleton, so after destroy() a fresh instance with no
            // Unity listener reports the result.
            getInstance().notifyResult(listener, granted, permissions);
        }
    }
}
