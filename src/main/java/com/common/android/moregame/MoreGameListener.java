package com.common.android.moregame;

public interface MoreGameListener {

    /** 按钮图片和所有图标都已下载 */
    void onMoreGameIconDowloaded();

    void onMoreGameDidAppeared();

    void onMoreGameDidDisappeared();
}
