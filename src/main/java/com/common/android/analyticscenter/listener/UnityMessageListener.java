package com.common.android.analyticscenter.listener;

/**
 * 由 Unity 宿主传入: 把消息发给 Unity 场景里名为 gameObject 的对象的 method 方法.
 */
public interface UnityMessageListener {
    void sendMessage(String gameObject, String method, String message);
}
