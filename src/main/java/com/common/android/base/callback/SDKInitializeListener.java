/*
 * Outcome callbacks of an ad SDK initialization, including an in-progress state.
 */
package com.common.android.base.callback;

public interface SDKInitializeListener {
    void onSDKInitSuccess();

    void onSDKInitializing();

    void onSDKInitFailed(String error);
}
