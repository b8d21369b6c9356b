package com.common.android.beans;

import java.util.HashMap;

// 远程配置 "main_app_urls"
public class MainAppUrls extends HashMap<String, Object> {
}
