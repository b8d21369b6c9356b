package com.common.android.beans;

/**
 * 麦克风吹气检测的状态, 以 JSON 发给游戏 (MicrophoneStatusInfo).
 * status: OK (检测中, value 为当前音量) / BLOWED (检测到吹气) / FAILED (msg 为原因).
 */
public class BlowingBean {
    private String status;
    private int value;
    private String msg;

    public BlowingBean(String status, int value, String msg) {
        this.status = status;
        this.value = value;
        this.msg = msg;
    }
}
