/*
 * All fields are raw strings; the two getters parse the close-button size and alpha and answer -1
 * whenever a value is missing or does not parse.
 */
package com.common.android.beans;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

// 远程配置 common_key 的 JSON
public class CommonKeyBean {
    @SerializedName("vitial_click_video_close_btn_to_store")
    public String vitialClickVideoCloseBtnToStore;
    @SerializedName("show_fake_close_btn")
    public String showFakeCloseBtn;
    @SerializedName("video_delay_time")
    public String videoDelayTime;
    @SerializedName("show_count_down_timer")
    public String showCountDownTimer;
    @SerializedName("ad_close_btn_size")
    public String adCloseBtnSize;
    @SerializedName("ad_close_btn_size_pad")
    public String adCloseBtnSizePad;
    @SerializedName("ad_close_btn_alpha")
    public String adCloseBtnAlpha;

    // 单位 dp
    public int getAdCloseBtnSize(Context context) {
        // Tablets use the pad size only when it is set; otherwise both device kinds fall back to
        // the phone value.
        String size = AppUtils.isTablet(context) && !TextUtils.isEmpty(adCloseBtnSizePad) ? adCloseBtnSizePad : adCloseBtnSize;
        try {
            // A null chosen value throws on trim and lands in the catch, so 48 parses to 48 while
            // null or abc give -1.
            return Integer.parseInt(size.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public float getAdCloseBtnAlpha(Context context) {
        try {
            float alpha = Float.parseFloat(adCloseBtnAlpha.trim());
            // Out-of-range values also give -1: 0.5 stays 0.5, while 1.5 becomes -1.
            return alpha >= 0 && alpha <= 1 ? alpha : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
