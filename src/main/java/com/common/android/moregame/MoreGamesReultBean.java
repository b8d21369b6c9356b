package com.common.android.moregame;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 更多游戏图片的本地路径.
 */
public class MoreGamesReultBean {

    public String buttonImagePath;

    public String defaultAppIconPath;

    public String smallButtonImagePath;

    /** apps 下标 -> 图标本地路径 (重复的图标指向同一个文件) */
    public ConcurrentHashMap<Integer, String> IconsPath = new ConcurrentHashMap<>();

    /** 去重后 apps 下标 -> 已下载的图标路径 */
    public ConcurrentHashMap<Integer, String> DownloadedIconsPath = new ConcurrentHashMap<>();
}
