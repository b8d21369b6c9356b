package com.common.android.listener;

/**
 * SDK 内部发给 Unity 的消息: 发给场景里名为 gameObject 的对象的 method 方法.
 */
public interface InternalUnityMsgListener {
    void sendMessage(String gameObject, String method, String message);
}
