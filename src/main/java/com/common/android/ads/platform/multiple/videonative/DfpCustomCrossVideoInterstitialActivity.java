/*
 * Shows a full-screen cross-promotion interstitial for a cached promo item found by the intent's
 * unit ID. The ad is a looping local video, a video followed by a static image, or the image
 * alone. onCreate resolves the item and remote config, then setupAd wires the views, click
 * handlers and playback. scheduleAutoClose reveals a close button after a delay, either through a
 * posted message or a visible countdown, and VideoTimeoutHandler turns those messages into
 * showCloseButton or finish calls. The shared fields startTime and resumeCount feed the view time
 * sent with the click and close analytics events.
 */
package com.common.android.ads.platform.multiple.videonative;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.base.AdDFF;
import com.common.android.base.application.BaseApplication;
import com.common.android.beans.CommonKeyBean;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.common.android.utils.TLog;

import app.ads.AdsAnalytics;
import app.promo.data.PromoAdItem;
import app.promo.data.PromoAdRegistry;
import app.promo.data.PromoConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import me.drakeet.support.toast.ToastCompat;

public class DfpCustomCrossVideoInterstitialActivity extends AppCompatActivity {
    private ViewGroup contentView;
    private TextView labelView;
    private String adId = null;
    private String eventPrefix = "";
    private int placementNum = 0;
    private PromoAdItem nativeBean = null;


    /**
     * Set to true in setupAd only when a non-empty video or image file name is found; onCreate
     * sends the show event only in that case.
     */
    private boolean hasAdFile = false;
    /**
     * savedPosition is the playback position in milliseconds captured in onPause and sought back
     * to in onResume; it is -1 until the first pause, and both -1 and 0 skip the seek.
     * totalPlayedPosition adds up the position reached before each loop restart.
     */
    private int savedPosition = -1, totalPlayedPosition = 0;
    /**
     * Wall-clock milliseconds when the current creative started showing; 0 means unset, which
     * makes both view-time getters return -1.
     */
    private long startTime = 0l;

    /**
     * Counts onResume calls; view time counts as valid only while this is below 2. The first
     * resume after creation gives 1, so the view time is valid; leaving and returning gives 2, so
     * it becomes -1. Hiding the video container resets it to 0.
     */
    private int resumeCount = 0;
    private String videoName = "";
    private String imageName = "";


    private ImageView videoCloseBtn = null;
    private ImageView imageCloseBtn = null;
    private ImageView fakeCloseBtn = null;
    private VideoTimeoutHandler handler = null;

    /**
     * Set when a tap on the ad body opens the landing page; passed to onAdClosed in onDestroy and
     * checked in onPause.
     */
    private boolean clickClose = false;
    /**
     * Set in onPause so the seek-complete listener restarts playback once, after the seek that
     * onResume issues.
     */
    private boolean resumeVideoPending = false;
    private boolean hasImageAd = false;
    private boolean hasVideoAd = false;
    private FrameLayout adRootLayout = null;
    private VideoView videoView;
    private FrameLayout videoAdsContainer = null;
    private FrameLayout staticAdsContainer = null;
    private ImageView imageView;
    private TextView videoCountDownText;
    private TextView imageCountDownText;
    private CountDownTimer closeCountDownTimer;
    private String unitId = null;
    /**
     * Defaults to true. A non-empty remote config value keeps it true only when it is "1",
     * compared case-insensitively; any other value turns it off. While true, tapping the video
     * close button also opens the store.
     */
    private boolean closeToStore = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Audio and input-method services are fetched from the application context, so the
        // managers for these two services are bound to the application rather than to this
        // activity; all other services resolve normally.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name) || Context.INPUT_METHOD_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages do not keep a finished
     * activity reachable; a message that arrives after the activity has been collected is dropped.
     */
    private static class VideoTimeoutHandler extends Handler {
        private final WeakReference<DfpCustomCrossVideoInterstitialActivity> activityRef;

        public VideoTimeoutHandler(DfpCustomCrossVideoInterstitialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DfpCustomCrossVideoInterstitialActivity act = activityRef.get();
            if (act != null) {
                // 80001 carries the close-button flag as a boxed Integer in obj (3 for the video
                // button, 4 for the image button); 80003 ends the activity.
                if (msg.what == 80001) {
                    TLog.d("House", "received MSG_VIDEO_ADS_SHOW_CLOSE");
                    act.showCloseButton((int) msg.obj);
                } else if (msg.what == 80003) {
                    act.finish();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back does nothing until a close button is showing. While the video is visible with its
        // close button, back moves on to the image if there is one, or otherwise finishes and
        // reports a video close. While the image is visible, back always finishes and reports an
        // image close. In any other state, for example during the countdown, back is ignored.
        if (videoAdsContainer != null && videoAdsContainer.getVisibility() == View.VISIBLE && videoCloseBtn != null && videoCloseBtn.getVisibility() == View.VISIBLE) {
            if (hasImageAd) {
                // No close report is sent here, because hiding the video container through
                // updateViewVisibility already sends the video-closed event.
                switchToImageAd();
            } else {
                super.onBackPressed();
                reportCloseEvent(3);
            }
        } else if (hasImageAd && staticAdsContainer != null && staticAdsContainer.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            reportCloseEvent(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unit ID is required. A missing event prefix is normalised to an empty string just
        // below.
        unitId = getIntent().getStringExtra("UNIT_ID");
        eventPrefix = getIntent().getStringExtra("AD_EVENT_PREFIX");
        placementNum = getIntent().getIntExtra("AD_PLACEMENT_NUM_KEY", 0);

        if (TextUtils.isEmpty(eventPrefix)) {
            eventPrefix = "";
        }
        if (TextUtils.isEmpty(unitId)) {
            // finishWithError sends the exception event and finishes 300 ms later; the return
            // keeps any views from being built.
            finishWithError("mUnitID_null");
            return;
        }
        nativeBean = PromoAdRegistry.getInstance().findById(unitId);
        if (nativeBean == null) {
            finishWithError("NativeBean_null");
            return;
        }

        // The item's label serves as the ad ID for callbacks and events; setupAd also derives the
        // landing-URL suffix from it.
        adId = nativeBean.getLabel();
        contentView = findViewById(android.R.id.content);
        adRootLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_video_native_interstitial, null);
        staticAdsContainer = adRootLayout.findViewById(R.id.staicAdsContainer);
        videoAdsContainer = adRootLayout.findViewById(R.id.videoAdsContainer);
        videoCountDownText = adRootLayout.findViewById(R.id.txtVideoCountDownTimer);
        imageCountDownText = adRootLayout.findViewById(R.id.txtImgCountDownTimer);
        // The inflated layout replaces everything in the window's content frame instead of going
        // through setContentView; the later findViewById calls work because the layout is now
        // attached there.
        contentView.removeAllViews();
        contentView.addView(adRootLayout);
        // The remote config is a JSON string that is parsed again wherever it is needed. Here only
        // the close-to-store switch is read, and it is left at its default when the string or
        // field is empty.
        String commonKeyBeanStr = InternalInterfaceManager.getInstance().getCommonKeyValue();
        if (!TextUtils.isEmpty(commonKeyBeanStr)) {
            CommonKeyBean commonKeyBean = AppUtils.fromJson(commonKeyBeanStr, CommonKeyBean.class);
            if (commonKeyBean != null && !TextUtils.isEmpty(commonKeyBean.vitialClickVideoCloseBtnToStore)) {
                closeToStore = ("1".equalsIgnoreCase(commonKeyBean.vitialClickVideoCloseBtnToStore)) ? true : false;
            }
        }

        final PromoConfig nativeAd = nativeBean.getConfig();
        setupAd(nativeAd);
        // reportShow names the video file when a video is cached, and the image file otherwise.
        if (hasAdFile) { // 设置失败时广告没有显示
            reportShow();
        }
    }

    @Override
    protected void onDestroy() {
        // The callback runs only when the item was found, so activities ended by the early errors
        // in onCreate skip it. The bundle tells the host whether the close came from a
        // click-through.
        if (nativeBean != null && nativeBean.getCallback() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("clickClose", clickClose);
            nativeBean.getCallback().onAdClosed(adId, bundle);
        }
        // The video is released before the content views are cleared. Pending handler messages are
        // removed so a queued 80001 or 80003 cannot reach a destroyed activity.
        releaseVideo();
        if (contentView != null) {
            contentView.removeAllViews();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The timer is cancelled so its onFinish does not run after the handler field has been
        // cleared here.
        if (closeCountDownTimer != null) {
            closeCountDownTimer.cancel();
            closeCountDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // The position is read before pause() so onResume can seek back to the same frame.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            resumeVideoPending = true;
        }
        if (clickClose) {
            // Runs only when leaving after a click-through has opened the landing page.
            CustomActivityManager.getInstance().clearRecord();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;

        // Playback is not restarted directly here; the seek completes, and the listener installed
        // in onPrepared calls start because resumeVideoPending is still true.
        if (savedPosition > 0 && videoView != null) {
            TLog.d("HouseLog", "Seek to ", savedPosition / 1000, "s");
            videoView.seekTo(savedPosition);
        }
    }

    /**
     * Flag 3 reveals the video close button and flag 4 the image close button, hiding the matching
     * countdown text. Both buttons are resized afterwards, whichever flag was given.
     */
    private void showCloseButton(int flag) {
        if (flag == 3) {
            if (videoCloseBtn != null) {
                TLog.d("House", "videoCloseBtn is not null");
                videoCloseBtn.setVisibility(View.VISIBLE);
            }
            if (videoCountDownText != null && videoCountDownText.getVisibility() == View.VISIBLE) {
                videoCountDownText.setVisibility(View.GONE);
            }
        }
        if (flag == 4) {
            if (imageCloseBtn != null) {
                TLog.d("House", "imageCloseBtn is not null");
                imageCloseBtn.setVisibility(View.VISIBLE);
            }
            if (imageCountDownText != null && imageCountDownText.getVisibility() == View.VISIBLE) {
                imageCountDownText.setVisibility(View.GONE);
            }
        }
        adjustCloseButtonSize(videoCloseBtn);
        adjustCloseButtonSize(imageCloseBtn);
    }


    /**
     * Suspends playback, drops the listeners, empties the container that holds the view, and nulls
     * the field so later pause, resume or replay calls skip the video. A second call does nothing.
     */
    private void releaseVideo() {
        if (videoView != null) {
            videoView.suspend();
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            ((FrameLayout) videoView.getParent()).removeAllViews();
            videoView = null;
        }
    }

    /**
     * Called from the completion listener, so the video loops until the ad is closed. The position
     * reached before each restart is added to totalPlayedPosition.
     */
    private void replayVideo() {
        if (videoView != null) {
            TLog.d("HouseLog", "Video replayed!");
            totalPlayedPosition += videoView.getCurrentPosition();
            videoView.seekTo(0);
            videoView.start();
        }
    }

    private void reportShow() {
        Bundle bundle = new Bundle();
        bundle.putString("ads_id", adId);
        if (hasVideoAd) {
            bundle.putString("creative_name", videoName);
        } else {
            bundle.putString("creative_name", imageName);
        }

        AdsAnalytics.sendEvent("vitial_show", bundle);
    }

    /**
     * Hides the video container, which sends the video-closed event with its view time. 100 ms
     * later it shows the image container, which sends the image-showed event and restarts
     * startTime. The image then slides in from one full height of its own below to its final place
     * over 200 ms.
     */
    private void switchToImageAd() {
        updateViewVisibility(3, View.GONE, videoAdsContainer);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        staticAdsContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateViewVisibility(4, View.VISIBLE, staticAdsContainer);
                // For an image-only ad, the image close button is hidden and gets its own delay
                // with flag 4. After a video, no new delay is scheduled, so the image close button
                // keeps whatever visibility it already has.
                if (!hasVideoAd) {
                    imageCloseBtn.setVisibility(View.GONE);
                    scheduleAutoClose(4);
                }
                // The video is released only after the image container is visible.
                releaseVideo();
                staticAdsContainer.startAnimation(animation);
            }
        }, 100);
    }


    /**
     * Marks the close as a click-through right away, then 500 ms later sends 80003, which the
     * handler turns into finish. Nothing is sent if the handler does not exist.
     */
    private void sendWindowCloseMessage() {
        clickClose = true;
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TLog.d("House", "sned Constants.MSG_VIDEO_ADS_WINDOW_CLOSE");
                    handler.sendEmptyMessage(80003);
                }
            }, 500);
        }
    }

    /**
     * Returns the last path segment: "a/b/clip.mp4" gives "clip.mp4". A string with no slash is
     * returned whole, because lastIndexOf gives -1 and the substring starts at 0. Null or empty
     * input gives "".
     */
    private String getFileName(String url) {
        String name = "";
        if (!TextUtils.isEmpty(url)) {
            name = url.substring(url.lastIndexOf("/") + 1);
        }
        TLog.d("HouseLog", "getCustomCrossAdFileName = ", name);
        return name;
    }

    /**
     * Takes the text from the last dot of the file name and lowercases it: "a/Clip.MP4" gives
     * ".mp4". A name with no dot, or an empty one, gives "".
     */
    private String getFileExt(String url) {
        String name = getFileName(url);
        String ext = "";

        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            ext = name.substring(name.lastIndexOf("."));
        }
        TLog.d("HouseLog", "getCustomCrossAdFileExt = ", ext);
        return ext.toLowerCase();
    }

    /**
     * The reason is left out of the event when it is empty. After 300 ms on the main looper, the
     * full-screen-ad flag is cleared and the activity finishes.
     */
    private void finishWithError(String errMsg) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(errMsg)) {
            bundle.putString("reason", errMsg);
        }
        AdsAnalytics.sendEvent("cv_ads_show_exception", bundle);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseApplication.isFullScreenAdShowing = false;
                finish();
            }
        }, 300);
    }

    /**
     * The fake close button shows only when the config value equals "true", ignoring case; a
     * missing config, missing field or any other value hides it. It is set up only when a video is
     * cached.
     */
    private void setupFakeCloseButton() {
        String commonKeyBeanStr = InternalInterfaceManager.getInstance().getCommonKeyValue();
        boolean showFakeCloseBtn = false;
        if (!TextUtils.isEmpty(commonKeyBeanStr)) {
            final CommonKeyBean commonKeyBean = AppUtils.fromJson(commonKeyBeanStr, CommonKeyBean.class);
            if (commonKeyBean != null && !TextUtils.isEmpty(commonKeyBean.showFakeCloseBtn)) {
                showFakeCloseBtn = commonKeyBean.showFakeCloseBtn.toLowerCase().equals("true");
            }
        }
        TLog.i("HouseLog", "show_fake_close_btn = ", showFakeCloseBtn);
        if (adRootLayout != null) {
            fakeCloseBtn = adRootLayout.findViewById(R.id.fakeClose);
            fakeCloseBtn.setVisibility(showFakeCloseBtn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Flags 1, 2 and 4 send the image-closed event and flag 3 sends the video-closed event; other
     * flags send nothing. view_time is the empty string when the getter returns -1. For example,
     * with startTime 7 seconds ago and resumeCount 1, it is "7".
     */
    private void reportCloseEvent(int flag) {
        long totalTime = -1l;
        String duration = "";
        switch (flag) {
            case 1:
            case 2:
            case 4:
                Bundle imageBundle = new Bundle();
                imageBundle.putString("ads_id", adId);
                imageBundle.putString("image_name", imageName);
                totalTime = getImageViewTime();
                if (totalTime != -1) {
                    // Appending the long to the empty string turns it into its decimal text, so an
                    // empty duration afterwards means the view time was invalid.
                    duration += getImageViewTime();
                }
                if (!TextUtils.isEmpty(duration)) {
                    TLog.d("HouseLog", "Image View time = ", duration, "s");
                } else {
                    duration = "";
                    TLog.d("HouseLog", "InValid View time , Image resumed more times");
                }
                imageBundle.putString("view_time", duration);
                AdsAnalytics.sendEvent("moki_vitial_image_closed", imageBundle);
                break;
            case 3:
                Bundle bundle = new Bundle();
                bundle.putString("ads_id", adId);
                bundle.putString("video_name", videoName);
                totalTime = getVideoViewTime();
                if (totalTime != -1) {
                    duration += getVideoViewTime();
                }
                if (!TextUtils.isEmpty(duration)) {
                    TLog.d("HouseLog", "Valid View time = ", duration, "s");
                } else {
                    duration = "";
                    TLog.d("HouseLog", "InValid View time , Video resumed more times");
                }
                bundle.putString("view_time", duration);
                AdsAnalytics.sendEvent("moki_vitial_video_closed", bundle);
                break;
        }
    }

    /**
     * Returns whole seconds since startTime, truncated by integer division: 7,900 ms gives 7.
     */
    private long getImageViewTime() {
        //  如果resumeCount太大，view time长度不准确
        if (resumeCount < 2 && startTime != 0) {
            long totalViewTime = (System.currentTimeMillis() - startTime) / 1000;
            TLog.d("HouseLog", "Image view total time = ", totalViewTime, "s");
            return totalViewTime;
        } else {
            return -1;
        }

    }

    /**
     * Uses the same rule and the same startTime field as the image getter, so whichever creative
     * last set startTime decides the value.
     */
    private long getVideoViewTime() {
        if (resumeCount < 2 && startTime != 0) {
            long totalViewTime = (System.currentTimeMillis() - startTime) / 1000;
            TLog.d("HouseLog", "video view total time = ", totalViewTime, "s");
            return totalViewTime;
        } else {
            return -1;
        }
    }

    /**
     * Runs only in debug builds. It pads the name with '=' up to 40 characters for the log line,
     * then strips the '=' back out for the on-screen label. A 30-character name gets 10 '='. A
     * name longer than 40 makes num negative, so nothing is added.
     */
    private void showDebugLabel(String mediaName) {
        if (AppUtils.isDebug()) {
            labelView = findViewById(R.id.label);
            labelView.setVisibility(View.VISIBLE);
            int num = 40;
            if (nativeBean.getConfig() != null) {
                num -= mediaName.length();
                for (int i = 0; i < num; i++)
                    mediaName += "=";
                mediaName += "\n Frequency:" + nativeBean.getConfig().getFrequency()
                        + "\n showed count:" + nativeBean.getConfig().getShownCount()
                        + "\n rank:" + nativeBean.getConfig().getRank();
            }
            TLog.e("HouseLog", "Promo Vitial:", mediaName.replace("\n", ","));
            labelView.setText(mediaName.replace("=", ""));
        }
    }

    /**
     * @param closeBtnFlag 3 for the video close button, 4 for the image close button
     */
    private void scheduleAutoClose(final int closeBtnFlag) {
        // The default delay is 4,500 ms when AdDFF reports design-for-family and 10,000 ms
        // otherwise. A configured videoDelayTime is read in seconds as a float, so "2.5" becomes
        // 2,500 ms. An empty value or "-1" keeps the default, and an unparsable value leaves the
        // default in place after logging.
        String commonKeyBeanStr = InternalInterfaceManager.getInstance().getCommonKeyValue();
        long videoTime = AdDFF.getInstance().isDesignForFamily() ? 4500L : 10000L;
        boolean showCountDownTimer = false;
        // This is the only place the handler is created. setupAd calls this method first, so the
        // handler exists before any click can call sendWindowCloseMessage.
        if (handler == null) {
            handler = new VideoTimeoutHandler(DfpCustomCrossVideoInterstitialActivity.this);
        }
        if (!TextUtils.isEmpty(commonKeyBeanStr)) {
            CommonKeyBean commonKeyBean = AppUtils.fromJson(commonKeyBeanStr, CommonKeyBean.class);
            if (commonKeyBean != null) {
                if (!TextUtils.isEmpty(commonKeyBean.videoDelayTime) && !"-1".equals(commonKeyBean.videoDelayTime)) {
                    try {
                        videoTime = (long) (Float.parseFloat(commonKeyBean.videoDelayTime) * 1000);
                    } catch (Exception e) {
                        TLog.e("HouseLog", e.getMessage());
                    }
                    if (videoTime < 0) {
                        // a negative configured delay falls back to 4.5 seconds
                        videoTime = 4500L;
                    }
                }
                if (!TextUtils.isEmpty(commonKeyBean.showCountDownTimer)) {
                    // A value of "true", ignoring case, switches from a silent delay to a visible
                    // countdown; any other value keeps the silent delay.
                    showCountDownTimer = "true".equalsIgnoreCase(commonKeyBean.showCountDownTimer);
                }
            }
        }
        if (!showCountDownTimer) {
            // Without a countdown, the close button appears through an 80001 message carrying the
            // flag once the delay has passed.
            handler.postDelayed(() -> {
                TLog.d("House", "sned MSG_VIDEO_ADS_SHOW_CLOSE");
                Message message = handler.obtainMessage();
                message.what = 80001;
                message.obj = closeBtnFlag;
                handler.sendMessage(message);
            }, videoTime);
        } else {
            startCountDown(closeBtnFlag, videoTime);
        }
    }

    /**
     * Cancels any timer already running, then counts down on the text view for the flag: 4 selects
     * the image text, any other flag the video text. The timer ticks every 50 ms, and when it
     * finishes it hides the text and sends 80001, just like the silent path.
     */
    private void startCountDown(int closeBtnFlag, long duration) {
        if (closeCountDownTimer != null) {
            closeCountDownTimer.cancel();
            closeCountDownTimer = null;
        }
        TextView textView;
        if (closeBtnFlag == 4) {
            textView = imageCountDownText;
        } else {
            textView = videoCountDownText;
        }
        closeCountDownTimer = new CountDownTimer(duration, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (textView != null) {
                    DecimalFormat decimalFormat = new DecimalFormat("#");
                    // Shows whole seconds left plus one, using integer division: 4,500 ms left
                    // shows 5 and 999 ms shows 1, so 0 is never displayed.
                    String timeLeft = decimalFormat.format((double) (millisUntilFinished / 1000 + 1));
                    textView.setText(timeLeft);
                    // The text is made visible on the first tick, so it stays hidden until
                    // counting starts.
                    if (textView.getVisibility() == View.GONE) {
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }

                TLog.d("House", "send MSG_VIDEO_ADS_SHOW_CLOSE");
                Message message = handler.obtainMessage();
                message.what = 80001;
                message.obj = closeBtnFlag;
                handler.sendMessage(message);
            }
        }.start();
    }

    private void adjustCloseButtonSize(ImageView closeBtn) {
        if (closeBtn == null) {
            return;
        }
        String commonKeyBeanStr = InternalInterfaceManager.getInstance().getCommonKeyValue();
        FrameLayout.LayoutParams layoutParams = null;
        if (closeBtn.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
            TLog.i("HouseLog", "close btn size1 =", layoutParams.width, ",", layoutParams.height);
        }
        // The default size is 30 dp on tablets and 25 dp on phones. A configured size in dp
        // replaces it unless it is -1, and a configured alpha of -1 falls back to 0.6. The size is
        // applied only when the button sits in FrameLayout params.
        int closeBtnSize = (int) (AppUtils.isTablet(this) ? AppUtils.convertDpToPixel(30) : AppUtils.convertDpToPixel(25));
        float closeBtnAlpha = -1;
        if (!TextUtils.isEmpty(commonKeyBeanStr)) {
            CommonKeyBean commonKeyBean = AppUtils.fromJson(commonKeyBeanStr, CommonKeyBean.class);
            if (commonKeyBean != null) {
                int cbs = commonKeyBean.getAdCloseBtnSize(this);
                if (cbs != -1) {
                    closeBtnSize = (int) AppUtils.convertDpToPixel(cbs);
                }
                closeBtnAlpha = commonKeyBean.getAdCloseBtnAlpha(this);
            }
        }
        if (closeBtnAlpha == -1) {
            closeBtnAlpha = 0.6f;
        }
        closeBtn.setAlpha(closeBtnAlpha);
        if (layoutParams != null) {
            layoutParams.width = closeBtnSize;
            layoutParams.height = closeBtnSize;
            closeBtn.setLayoutParams(layoutParams);
        }

        TLog.i("HouseLog", "close btn size2 =", layoutParams.width, ",", layoutParams.height);
    }

    private void setupAd(final PromoConfig nativeAd) {
        // The video close delay (flag 3) is scheduled before any check, so it runs even when setup
        // fails or the ad turns out to be image-only.
        scheduleAutoClose(3);

        if (nativeAd == null) {
            finishWithError("nativeAd_null");
            return;
        }
        hasImageAd = nativeAd.isImageCached();
        hasVideoAd = nativeAd.isVideoCached();


        // An item with neither a cached video nor a cached image ends the activity with an error.
        if (!nativeAd.isCached()) {
            finishWithError("Video_And_Image_Null");
            return;
        }

        if (nativeBean != null && nativeBean.getCallback() != null) {
            // The host is told the ad showed before any view is filled.
            nativeBean.getCallback().onAdShowed(adId);
        }
        // Builds the suffix added to landing URLs from the ad ID: take the text before the first
        // '-', then its last slash segment, then prefix a '-'. For example, "promo/summer-2" gives
        // "promo/summer", then "summer", then "-summer".
        String adNameWithScreenNum = "";
        if (!TextUtils.isEmpty(adId)) {
            String idWithoutScreenNum = adId.substring(0, adId.indexOf("-"));
            if (!TextUtils.isEmpty(idWithoutScreenNum)) {
                String name = idWithoutScreenNum.substring(idWithoutScreenNum.lastIndexOf("/") + 1);
                if (!TextUtils.isEmpty(name)) {
                    adNameWithScreenNum = "-" + name;
                }
            }
        }

        final String adSuffix = adNameWithScreenNum;
        if (contentView != null) {
            // play video
            if (hasVideoAd) {
                setupFakeCloseButton();
                String videoName = nativeAd.getVideoDownloadUrl();
                // The field keeps only the file name for analytics; the local variable of the same
                // name holds the download URL and is later turned into the cached file name.
                this.videoName = getFileName(videoName);
                videoCloseBtn = adRootLayout.findViewById(R.id.close);
                // When closeToStore is on, tapping close also opens the store with the suffix and
                // sends both the clicked event and the close-to-store event from the same bundle.
                // This path neither calls onAdClicked nor marks clickClose. Afterwards it moves on
                // to the image or finishes with a video close report.
                videoCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeToStore) {
                            String videoLandingUrl = nativeAd.getVideoClickUrl();
                            if (!TextUtils.isEmpty(videoLandingUrl)) {
                                videoLandingUrl = videoLandingUrl + adSuffix;
                                TLog.i("HouseLog", "target Url :", videoLandingUrl);
                                AppUtils.openAppStore(getApplicationContext(), videoLandingUrl);
                            } else {
                                ToastCompat.makeText(DfpCustomCrossVideoInterstitialActivity.this, "no target url", Toast.LENGTH_SHORT).show();
                            }

                            Bundle clickedBundle = new Bundle();
                            clickedBundle.putString("ads_id", adId);
                            clickedBundle.putString("video_name", DfpCustomCrossVideoInterstitialActivity.this.videoName);
                            long totalTime = getVideoViewTime();
                            String duration = "";
                            if (totalTime != -1) {
                                duration += getVideoViewTime();
                            }
                            if (!TextUtils.isEmpty(duration)) {
                                TLog.d("HouseLog", "Valid View time = ", duration, "s");
                            } else {
                                duration = "";
                                TLog.d("HouseLog", "InValid View time , Video resumed more times");
                            }
                            clickedBundle.putString("view_time", duration);
                            AdsAnalytics.sendEvent("moki_vitial_video_clicked", clickedBundle);

                            AdsAnalytics.sendEvent("moki_vitial_video_close_to_store", clickedBundle);
                        }

                        if (hasImageAd) {
                            switchToImageAd();
                        } else {
                            reportCloseEvent(3);
                            finish();
                        }
                    }
                });
                // The first tap disables further taps on the container, so the store opens at most
                // once per showing. When the URL is empty, only a toast appears, but the container
                // stays unclickable.
                videoAdsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoAdsContainer.setClickable(false);
                        String videoLandingUrl = nativeAd.getVideoClickUrl();
                        if (!TextUtils.isEmpty(videoLandingUrl)) {
                            videoLandingUrl = videoLandingUrl + adSuffix;
                            TLog.i("HouseLog", "target Url :", videoLandingUrl);
                            AppUtils.openAppStore(getApplicationContext(), videoLandingUrl);
                            if (nativeBean != null && nativeBean.getCallback() != null) {
                                nativeBean.getCallback().onAdClicked(adId);
                            }
                            Bundle clickedBundle = new Bundle();
                            clickedBundle.putString("ads_id", adId);
                            clickedBundle.putString("video_name", DfpCustomCrossVideoInterstitialActivity.this.videoName);
                            long totalTime = getVideoViewTime();
                            String duration = "";
                            if (totalTime != -1) {
                                duration += getVideoViewTime();
                            }
                            if (!TextUtils.isEmpty(duration)) {
                                TLog.d("HouseLog", "Valid View time = ", duration, "s");
                            } else {
                                duration = "";
                                TLog.d("HouseLog", "InValid View time , Video resumed more times");
                            }
                            clickedBundle.putString("view_time", duration);
                            AdsAnalytics.sendEvent("moki_vitial_video_clicked", clickedBundle);
                            sendWindowCloseMessage();
                        } else {
                            ToastCompat.makeText(DfpCustomCrossVideoInterstitialActivity.this, "no target url", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The view is built with the application context and fills its container. Phones
                // get a 30 dp top margin, tablets none.
                videoView = new VideoView(getApplicationContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                if (AppUtils.isTablet(this)) {
                    params.topMargin = 0;
                } else {
                    params.topMargin = (int) AppUtils.convertDpToPixel(30);
                }
                videoView.setLayoutParams(params);
                FrameLayout videoContainer = findViewById(R.id.videoVideoContent);
                videoContainer.addView(videoView);
                String rootPath = getFilesDir().getAbsolutePath();
                String videoPath = null;

                // The cached file lives in the app's files directory under the MD5 of the download
                // URL plus its lowercased extension, for example files/<md5>.mp4. startTime is
                // taken when playback is requested.
                if (!TextUtils.isEmpty(videoName)) {
                    hasAdFile = true;
                    videoName = MD5Util.getValueEncodeByMD5(videoName) + getFileExt(videoName);
                    videoPath = rootPath + File.separator + videoName;

                    videoView.setVideoPath(videoPath);
                    videoView.start();
                    startTime = System.currentTimeMillis();

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The seek-complete listener is attached to the MediaPlayer once it is
                            // prepared, and it lets the seek issued in onResume restart playback.
                            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    if (resumeVideoPending) {
                                        videoView.start();
                                        resumeVideoPending = false;
                                    }
                                }
                            });
                        }
                    });
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            replayVideo();
                        }
                    });
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled, so VideoView neither
                            // shows its error dialog nor calls the completion listener; playback
                            // simply stops.
                            return true;
                        }
                    });
                    // Showing the container sends the video-showed event and fills the debug
                    // label.
                    updateViewVisibility(3, View.VISIBLE, videoAdsContainer);
                }
            }
            if (hasImageAd) {
                String imageName = nativeAd.getImageDownloadUrl();
                this.imageName = getFileName(imageName);
                imageCloseBtn = adRootLayout.findViewById(R.id.imageClose);
                // Closing the image always finishes the ad, after reporting an image close with
                // flag 4.
                imageCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportCloseEvent(4);
                        finish();
                    }
                });

                staticAdsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This follows the same pattern as the video container: one store open per
                        // showing, an onAdClicked callback, the image-clicked event, then finish
                        // after 500 ms.
                        staticAdsContainer.setClickable(false);
                        String imageLandingUrl = nativeAd.getImageClickUrl();
                        if (!TextUtils.isEmpty(imageLandingUrl)) {
                            imageLandingUrl = imageLandingUrl + adSuffix;
                            TLog.i("HouseLog", "target Url :", imageLandingUrl);
                            AppUtils.openAppStore(getApplicationContext(), imageLandingUrl);
                            if (nativeBean != null && nativeBean.getCallback() != null) {
                                nativeBean.getCallback().onAdClicked(adId);
                            }
                            Bundle clickedBundle = new Bundle();
                            clickedBundle.putString("ads_id", adId);
                            clickedBundle.putString("image_name", DfpCustomCrossVideoInterstitialActivity.this.imageName);
                            long totalTime = getImageViewTime();
                            String duration = "";
                            if (totalTime != -1) {
                                duration += getImageViewTime();
                            }
                            if (!TextUtils.isEmpty(duration)) {
                                TLog.d("HouseLog", "Valid View time = ", duration, "s");
                            } else {
                                duration = "";
                                TLog.d("HouseLog", "InValid View time , Image resumed more times");
                            }
                            clickedBundle.putString("view_time", duration);
                            AdsAnalytics.sendEvent("moki_vitial_image_clicked", clickedBundle);
                            sendWindowCloseMessage();
                        } else {
                            ToastCompat.makeText(DfpCustomCrossVideoInterstitialActivity.this, "no target url", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                imageView = findViewById(R.id.imageView);
                String rootPath = getFilesDir().getAbsolutePath();
                String imagePath = null;

                if (!TextUtils.isEmpty(imageName)) {
                    String imageExt = getFileExt(imageName);
                    hasAdFile = true;
                    // The local file name is built the same way as the video's: the MD5 of the
                    // download URL plus the lowercased extension. Glide loads it from the files
                    // directory.
                    imageName = MD5Util.getValueEncodeByMD5(imageName) + imageExt;
                    imagePath = rootPath + File.separator + imageName;
                    startTime = System.currentTimeMillis();
                    Glide.with(this).load(new File(imagePath)).into(imageView);

                    if (!hasVideoAd) {
                        // With no video, the image is shown straight away. Hiding the video
                        // container in switchToImageAd then sends no video event, because
                        // hasVideoAd is false.
                        switchToImageAd();
                    }
                }
            }

        }
    }

    /**
     * Sets the visibility, then reports by flag. With an image cached, flags 1, 2 and 4 restart
     * startTime and send the image-showed event when showing, or the image-closed event with its
     * view time when hiding. With a video cached, flag 3 sends the video-showed or video-closed
     * event. A null view returns before any of this.
     */
    private void updateViewVisibility(int closeBtnFlag, int visibility, View v) {
        if (v == null) {
            return;
        }
        v.setVisibility(visibility);

        long totalTime = -1l;
        String duration = "";
        switch (closeBtnFlag) {
            case 1:
            case 2:
            case 4:
                if (hasImageAd) {
                    if (visibility == View.VISIBLE) {
                        startTime = System.currentTimeMillis();
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", adId);
                        bundle.putString("image_name", imageName);
                        AdsAnalytics.sendEvent("moki_vitial_image_showed", bundle);
                        showDebugLabel(imageName);
                    } else {
                        Bundle imageBundle = new Bundle();
                        imageBundle.putString("ads_id", adId);
                        imageBundle.putString("image_name", imageName);
                        totalTime = getImageViewTime();
                        if (totalTime != -1) {
                            duration += getImageViewTime();
                        }
                        if (!TextUtils.isEmpty(duration)) {
                            TLog.d("HouseLog", "Image View time = ", duration, "s");
                        } else {
                            duration = "";
                            TLog.d("HouseLog", "InValid View time , Image resumed more times");
                        }
                        imageBundle.putString("view_time", duration);
                        AdsAnalytics.sendEvent("moki_vitial_image_closed", imageBundle);
                    }
                }
                break;
            case 3:

                if (hasVideoAd) {
                    if (visibility == View.VISIBLE) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", adId);
                        bundle.putString("video_name", videoName);
                        AdsAnalytics.sendEvent("moki_vitial_video_showed", bundle);
                        showDebugLabel(videoName);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ads_id", adId);
                        bundle.putString("video_name", videoName);
                        totalTime = getVideoViewTime();
                        if (totalTime != -1) {
                            duration += getVideoViewTime();
                        }
                        if (!TextUtils.isEmpty(duration)) {
                            TLog.d("HouseLog", "Valid View time = ", duration, "s");
                        } else {
                            duration = "";
                            TLog.d("HouseLog", "InValid View time , Video resumed more times");
                        }
                        bundle.putString("view_time", duration);
                        AdsAnalytics.sendEvent("moki_vitial_video_closed", bundle);
                        // Resetting the count means resumes during the video do not invalidate the
                        // image's view time once the image is showing.
                        resumeCount = 0;
                    }
                }
                break;

        }
    }
}
