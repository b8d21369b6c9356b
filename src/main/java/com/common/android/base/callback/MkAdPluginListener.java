/*
 * Events an ad plugin reports upward: load, open, click and close outcomes, plus a notice before
 * loading.
 */
package com.common.android.base.callback;

import com.common.android.base.adunit.AdCloseType;

public interface MkAdPluginListener {
    void onAdPluginOpenFailed(String error);

    void onAdPluginOpened();

    void onAdPluginLoaded();

    void onAdPluginFailedToLoad(String error);

    void onAdPluginClosed(AdCloseType closeType, String... args);

    void onAdPluginClicked();

    void onAdPluginBeforeToLoad();
}
