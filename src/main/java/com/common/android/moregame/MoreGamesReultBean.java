/*
 * Paths of downloaded more-games images: button images, a default icon, and per-index icon maps
 * that accept concurrent writes.
 */
package com.common.android.moregame;

import java.util.concurrent.ConcurrentHashMap;

public class MoreGamesReultBean {

    public String buttonImagePath;

    public String defaultAppIconPath;

    public String smallButtonImagePath;

    // apps 下标 -> 图标路径, 重复的图标共用文件
    public ConcurrentHashMap<Integer, String> IconsPath = new ConcurrentHashMap<>();

    // 去重后已下载的图标
    public ConcurrentHashMap<Integer, String> DownloadedIconsPath = new ConcurrentHashMap<>();
}
