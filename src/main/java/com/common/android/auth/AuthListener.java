/*
 * Result callback for anonymous sign-in, delivered on the main thread.
 */
package com.common.android.auth;

public interface AuthListener {
    void onSignInSuccess();

    void onSignInFailed();
}
