/*
 * Callback for passing a message string to a named object and method.
 */
package com.common.android.analyticscenter.listener;

public interface UnityMessageListener {
    void sendMessage(String gameObject, String method, String message);
}
