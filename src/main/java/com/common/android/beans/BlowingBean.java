package com.common.android.beans;

// status: OK (value 为音量) / BLOWED / FAILED (msg 为原因)
public class BlowingBean {
    /**
     * Set only by the constructor and has no getters, so the values are reached only by
     * reflection.
     */
    private String status;
    private int value;
    private String msg;

    public BlowingBean(String status, int value, String msg) {
        this.status = status;
        this.value = value;
        this.msg = msg;
    }
}
