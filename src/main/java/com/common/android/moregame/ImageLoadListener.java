/*
 * Callback for an image download: tag, index and saved file, or the error.
 */
package com.common.android.moregame;

import java.io.File;

public interface ImageLoadListener {

    void onSuccess(String tag, int index, File file);

    void onFail(Exception e);
}
