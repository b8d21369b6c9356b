package banner;

import java.util.HashMap;

// 远程配置 "custom_icon_banner"
public class CustomIconBanner extends HashMap<String, Object> {
}
