/*
 * Builds a plain screen in code: a close button above a scrolling vertical column of 96dp app
 * icons. The icons are decoded from the icon paths held by the shared MoreGames singleton. Tapping
 * an icon passes its apps index back to MoreGames, and the close button finishes the activity. A
 * destroy that comes from finishing tells MoreGames that the screen closed.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.common.android.utils.AppUtils;

public class MoreGamesActivityForJNI extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(v -> finish());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout icons = new LinearLayout(this);
        icons.setOrientation(LinearLayout.VERTICAL);
        MoreGames moreGames = MoreGames.getInstance();
        // With no singleton or no parsed bean, the column stays empty and only the close button
        // shows.
        if (moreGames != null && moreGames.moreGameBean != null) {
            int size = (int) AppUtils.convertDpToPixel(96);
            // Walks the apps list but looks up icons by the same index in IconsPath, so the two
            // must stay aligned. An index with no path, or with a file that will not decode, is
            // skipped and gets no view.
            for (int i = 0; i < moreGames.moreGameBean.apps.size(); i++) {
                String path = moreGames.moreGamesReultBean.IconsPath.get(i);
                Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    continue;
                }
                // Copied into a final local so each lambda captures its own pass's apps index,
                // which can differ from the view's position once icons are skipped.
                final int index = i;
                ImageView icon = new ImageView(this);
                icon.setImageBitmap(bitmap);
                icon.setOnClickListener(v -> moreGames.clickedMoreGameButton(index));
                icons.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(icons);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy caused by a configuration change is not finishing, so the closed notice is
        // sent only when the screen is really leaving.
        if (isFinishing() && MoreGames.getInstance() != null) {
            MoreGames.getInstance().notifyMoreGamesClosed();
        }
    }
}
