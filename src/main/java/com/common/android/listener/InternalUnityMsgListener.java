/*
 * Callback carrying a text message to a named game object and method.
 */
package com.common.android.listener;

public interface InternalUnityMsgListener {
    void sendMessage(String gameObject, String method, String message);
}
