package com.common.android.ads.platform.multiple.admobnative;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import crosspromo.CrossPromoListener;
import crosspromo.PromoEventHub;
import crosspromo.PromoNativeEvent;

/**
 * 全屏显示 AdController 为广告位 (intent extra "UNIT_ID") 发布的 ADMOB_NATIVE 原生广告,
 * 打开和关闭时通知它 (CrossPromoListener). 没有该广告位的广告时直接关闭.
 */
public class AdmobNativeInterstitialActivity extends Activity {
    private String unitId;
    private CrossPromoListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unitId = getIntent().getStringExtra("UNIT_ID");
        PromoNativeEvent event = PromoEventHub.getInstance().get(unitId);
        if (event == null || event.getNativeAd() == null) {
            finish();
            return;
        }
        listener = event.getListener();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        TextView label = new TextView(this);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        if (listener != null) {
            listener.onCrossAdsOpened(unitId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null && isFinishing()) {
            listener.onCrossAdsClosed(unitId);
            listener = null;
        }
    }
}
