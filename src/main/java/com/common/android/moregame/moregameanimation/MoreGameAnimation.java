package com.common.android.moregame.moregameanimation;

/**
 * 更多游戏页面出现的动画类型.
 */
public enum MoreGameAnimation {
    MGAT_BOUNCE
}
