package com.common.android.beans;

import java.util.HashMap;

/**
 * 远程配置 "main_app_urls": 主应用使用的动态 URL (名称 -> 值), 原样缓存供游戏读取.
 */
public class MainAppUrls extends HashMap<String, Object> {
}
