/*
 * Starts the SDK from a game's launch activity. It builds the SDK with the application, the
 * platform code and the debug flag read from this context. It then sets a network-ready callback
 * that only logs, and calls preProcess after the callback is in place.
 */
package com.example.mkgame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.common.android.InternalInterfaceManager;
import com.common.android.utils.MkSDK;

/**
 * What a game does to start the SDK: init, listen for "network ready", preProcess.
 */
public class MainActivity extends Activity {
    private static final String TAG = "ExampleGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MkSDK.Builder(this)
                .setApplication(getApplication())
                .appStoreCode(MkSDK.getPlatformCode(this))
                .debugMode(MkSDK.getDebugMode(this))
                .build();
        InternalInterfaceManager.getInstance().setNetworkCheckLister(() -> Log.i(TAG, "onNetworkReady: the game can show ads now"));
        MkSDK.getInstance().preProcess(this);
    }
}
