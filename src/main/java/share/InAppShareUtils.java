package share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.common.android.utils.TLog;

import java.io.OutputStream;

// 结果经 InternalInterfaceManager.handleActivityResult(161, ...) 回到游戏
public class InAppShareUtils {
    private static final String TAG = "InAppShareUtils";
    public static final int REQ_CODE_SHARE = 161;

    private final Activity activity;

    private InAppShareUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new object on every call, holding only the given activity.
     */
    public static InAppShareUtils getInstance(Activity activity) {
        return new InAppShareUtils(activity);
    }

    /**
     * type is only logged.
     */
    public void shareImage(int type, byte[] image, String packageName, String tips) {
        share(type, image, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png", ".png", packageName, tips);
    }

    public void shareVideo(int type, byte[] videoDatas, String packageName, String tips) {
        share(type, videoDatas, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", ".mp4", packageName, tips);
    }

    private void share(int type, byte[] data, Uri collection, String mimeType, String ext, String packageName, String tips) {
        TLog.d(TAG, "share type = ", type, ", mime = ", mimeType, ", package = ", packageName);
        // Logs and returns without starting an activity, so no result comes back with code 161.
        if (data == null || data.length == 0) {
            TLog.e(TAG, "share: no data to share");
            return;
        }
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            // The millisecond timestamp keeps repeated shares from using the same display name.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ext);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            uri = activity.getContentResolver().insert(collection, values);
            if (uri == null) {
                TLog.e(TAG, "share: can not create media file");
                return;
            }
            // The file is written in full and closed before the intent goes out, so the receiving
            // app reads complete data.
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                out.write(data);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (!TextUtils.isEmpty(tips))
                intent.putExtra(Intent.EXTRA_TEXT, tips);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Without a package the system chooser opens, titled with tips. With a package the
            // intent goes straight to that app; if no activity handles it, the exception is caught
            // below.
            if (TextUtils.isEmpty(packageName)) {
                intent = Intent.createChooser(intent, tips);
            } else {
                intent.setPackage(packageName);
            }
            activity.startActivityForResult(intent, REQ_CODE_SHARE);
        } catch (Exception e) {
            TLog.e(TAG, "share failed: ", e.getMessage());
            // Any failure after the insert, a failed write included, removes the media row created
            // above.
            if (uri != null) {
                activity.getContentResolver().delete(uri, null, null); // 不留下无用的媒体文件
            }
        }
    }
}
