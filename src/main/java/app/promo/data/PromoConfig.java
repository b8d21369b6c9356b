/*
 * Describes one promotional ad as parsed from JSON, together with local display state. The type
 * field decides which downloaded assets must exist on disk before the ad counts as cached: a GIF
 * for banner, an image or a video for vital, and an icon plus a GIF for banner2. Each cache check
 * looks in the app files directory for a file named by the MD5 of the asset URL followed by its
 * extension, and remembers a positive answer. Show and load counters and the clicked flag decide
 * whether the ad may still be displayed.
 */
package app.promo.data;

import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MD5Util;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.UUID;

public class PromoConfig {
    /**
     * Types are compared against the lowercased type field, so these values must stay lowercase to
     * match.
     */
    public static String TYPE_VITAL = "vitial";
    public static String TYPE_BANNER = "banner";
    public static String TYPE_BANNER2 = "banner2";
    /**
     * isWithinLoadLimit uses <=, so load counts 0 through 3 pass and the fourth increment (count
     * 4) fails.
     */
    private static int MAX_LOAD_COUNT = 3;
    @SerializedName("rank")
    private int rank = 0;
    @SerializedName("frequency")
    private int frequency = 0;
    @SerializedName("store_id")
    private String storeId = "";
    @SerializedName("app_name")
    private String appName = "";
    @SerializedName("icon_download_url")
    private String iconDownloadUrl = "";
    @SerializedName("video_download_url")
    private String videoDownloadUrl = "";
    @SerializedName("image_download_url")
    private String imageDownloadUrl = "";
    @SerializedName("gif_download_url")
    private String gifDownloadUrl = "";
    @SerializedName("video_click_url")
    private String videoClickUrl = "";
    @SerializedName("image_click_url")
    private String imageClickUrl = "";
    @SerializedName("gif_click_url")
    private String gifClickUrl = "";
    @SerializedName("type")
    private String type = "";
    /**
     * MD5 built on the first getSignature call and never reset.
     */
    private String signature = null;
    private int shownCount = 0;
    private int loadCount = 0;
    private boolean clicked = false;
    private boolean dismissed = false;
    /**
     * Once one of these flags is true, its check skips the file lookup, so a file deleted later
     * still reads as cached for this instance.
     */
    boolean iconCached = false;
    boolean gifCached = false;
    boolean imageCached = false;
    boolean videoCached = false;
    /**
     * Random per instance, so two configs built from identical JSON get different values;
     * isSameContent ignores it.
     */
    private String uuid = UUID.randomUUID().toString();

   // A frequency of 9999 means the ad has no display limit.
   private boolean isUnlimited() {
        return getFrequency() == 9999;
    }

    public boolean isImageCached() {
        // Returns false while no application context exists. For a vital ad not yet known to be
        // cached, it looks in APP_FILES_DIR for a file named by the MD5 of the image URL followed
        // by its extension; for other types it returns the stored flag, which starts false.
        if(CustomActivityManager.getInstance().getApplicationContext()==null) return false;
        if(!TextUtils.isEmpty(type)&&type.toLowerCase().equals(TYPE_VITAL)&&!imageCached) {
            String fileName = MD5Util.getValueEncodeByMD5(getImageDownloadUrl()) + AppUtils.getFileExtFromUrl(getImageDownloadUrl());
            String path = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(path);
            imageCached = file.exists();
        }
            return imageCached;
        }

    /**
     * Same lookup as isImageCached, applied to the video URL for vital ads.
     */
    public boolean isVideoCached() {
        if(CustomActivityManager.getInstance().getApplicationContext()==null) return false;
        if(!TextUtils.isEmpty(type)&&type.toLowerCase().equals(TYPE_VITAL)&&!videoCached) {
            String fileName = MD5Util.getValueEncodeByMD5(getVideoDownloadUrl()) + AppUtils.getFileExtFromUrl(getVideoDownloadUrl());
            String path = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(path);
            videoCached = file.exists();
        }
        return videoCached;
    }

    public void incrementLoadCount() {
        loadCount++;
    }

    public void incrementShownCount() {
        shownCount++;
    }


    public boolean isWithinLoadLimit() {
        return getLoadCount() <= MAX_LOAD_COUNT;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public String getAppName() {
        return appName;
    }

    public String getStoreId() {
        return storeId;
    }

    /**
     * Hashes storeId, rank, frequency and the video, image and GIF download and click URLs; type,
     * appName and the icon URL do not affect it. The value is computed once, so it reflects the
     * field values at the first call.
     */
    public String getSignature() {
        if (signature == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("bundleId=").append(storeId).append('\'').append('\n');
            sb.append(", Rank=").append(rank).append('\n');
            sb.append(", Frequency=").append(frequency).append('\n');
            sb.append(",videoDownloadUrl=").append(videoDownloadUrl).append('\'').append('\n');
            sb.append(",imageDownloadUrl=").append(imageDownloadUrl).append('\'').append('\n');
            sb.append(",gifDownloadUrl=").append(gifDownloadUrl).append('\'').append('\n');
            sb.append(",videoClickUrl=").append(videoClickUrl).append('\'').append('\n');
            sb.append(",imageClickUrl=").append(imageClickUrl).append('\'').append('\n');
            sb.append(",gifClickUrl=").append(gifClickUrl).append('\'');
            signature = MD5Util.getValueEncodeByMD5(sb.toString());
        }
        return signature;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public int getFrequency() {
        return frequency;
    }


    public String getGifClickUrl() {
        return gifClickUrl;
    }

    public String getGifDownloadUrl() {
        return gifDownloadUrl;
    }

    public String getIconDownloadUrl() {
        return iconDownloadUrl;
    }

    public String getImageClickUrl() {
        return imageClickUrl;
    }

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    public int getRank() {
        return rank;
    }

    public int getShownCount() {
        return shownCount;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public String getVideoDownloadUrl() {
        return videoDownloadUrl;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isDismissed() {
        return dismissed;
    }
    /**
     * Clicked ads and ads past the load limit are never displayable. Unlimited ads ignore
     * shownCount; for all others shownCount must be below frequency. For example, frequency 2 with
     * shownCount 2 gives false, and frequency 0 is never displayable because 0 >= 0.
     */
    public boolean isDisplayable() {
        boolean unlimited = isUnlimited();
        boolean reached = isClicked() ;
       if(unlimited) {
           return !reached && isWithinLoadLimit();
       }else{
           reached = reached || shownCount >= getFrequency();
           return !reached && isWithinLoadLimit();
       }
    }

    /**
     * Unlike isDisplayable, this ignores the load limit but requires isCached. Example: a cached,
     * unclicked ad with frequency 3 and shownCount 1 gives true; the same ad with shownCount 3
     * gives false; any uncached ad gives false.
     */
    public boolean isReadyToDisplay() {
        boolean unlimited = isUnlimited();
        boolean isReadyAvailable = isCached();
        boolean reached = isReadyAvailable&&isClicked();
       if(unlimited) {
           return isReadyAvailable&& !reached;
       }else {
           reached = reached || isReadyAvailable&&shownCount >= getFrequency();
           return isReadyAvailable&& !reached;
       }
    }
    /**
     * Checks the GIF file for both banner and banner2 types, using the same path rule and
     * memoising as isImageCached.
     */
    public boolean isGifCached() {
        if(CustomActivityManager.getInstance().getApplicationContext()==null) return false;

        if(!TextUtils.isEmpty(type)&&(type.toLowerCase().equals(TYPE_BANNER)||type.toLowerCase().equals(TYPE_BANNER2))&&!gifCached) {
            String fileName = MD5Util.getValueEncodeByMD5(getGifDownloadUrl()) + AppUtils.getFileExtFromUrl(getGifDownloadUrl());
            String path = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(path);
            gifCached = file.exists();
        }
        return gifCached;

    }

    /**
     * Only banner2 ads look up the icon file; for other types the stored flag is returned.
     */
    public boolean isIconCached() {
        if(CustomActivityManager.getInstance().getApplicationContext()==null) return false;

        if(!TextUtils.isEmpty(type)&&type.toLowerCase().equals(TYPE_BANNER2) && !iconCached) {
            String fileName = MD5Util.getValueEncodeByMD5(getIconDownloadUrl()) + AppUtils.getFileExtFromUrl(getIconDownloadUrl());
            String path = BaseInternalManager.APP_FILES_DIR.getAbsolutePath() + File.separator + fileName;
            File file = new File(path);
            iconCached = file.exists();
        }
        return iconCached;

    }

    public boolean isGifAvailable(){
        return isGifCached();
    }
    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Empty or unrecognised types give false, as does a missing application context. A banner2 ad
     * needs both the icon and the GIF; a vital ad needs either the image or the video.
     */
    public boolean isCached() {

        if(!TextUtils.isEmpty(type)){

            if(CustomActivityManager.getInstance().getApplicationContext()==null) return false;
            if(type.toLowerCase().equals(TYPE_BANNER)) {
                return isGifCached();
            } else if(type.toLowerCase().equals(TYPE_VITAL)) {
                return isImageCached() || isVideoCached();
            }else if(type.toLowerCase().equals(TYPE_BANNER2)) {
                return isIconCached()&& isGifAvailable();
            }
        }
        return false;
    }
    /**
     * Compares every serialized field except appName, plus clicked and dismissed; counters, cache
     * flags, uuid and signature are not compared. A null argument gives false.
     */
    public boolean isSameContent(PromoConfig promoAd) {
        if(promoAd==null) return false;
        return rank == promoAd.getRank() &&
                frequency == promoAd.getFrequency() &&
                storeId.equals(promoAd.getStoreId()) &&
                type.equals(promoAd.getType()) &&
                iconDownloadUrl.equals(promoAd.getIconDownloadUrl()) &&
                videoDownloadUrl.equals(promoAd.getVideoDownloadUrl()) &&
                videoClickUrl.equals(promoAd.getVideoClickUrl()) &&
                imageDownloadUrl.equals(promoAd.getImageDownloadUrl()) &&
                imageClickUrl.equals(promoAd.getImageClickUrl()) &&
                gifDownloadUrl.equals(promoAd.getGifDownloadUrl()) &&
                gifClickUrl.equals(promoAd.getGifClickUrl()) &&
                clicked== promoAd.isClicked() &&
                dismissed== promoAd.isDismissed();
    }}
