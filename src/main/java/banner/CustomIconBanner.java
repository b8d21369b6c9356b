package banner;

import java.util.HashMap;

/**
 * 远程配置 "custom_icon_banner": 自定义图标 banner 的配置 (字段 -> 值), 原样缓存.
 */
public class CustomIconBanner extends HashMap<String, Object> {
}
