package com.common.android.moregame;

import android.content.Context;

/**
 * Cocos2d-x 平台上的 MoreGames, 由 MkSDK 创建; 之后经 MoreGamesJni.getInstance() 使用.
 */
public class MoreGamesJni extends MoreGames {

    protected MoreGamesJni(Context ctx, int platform) {
        super(ctx, platform);
    }

    public static void setup(Context ctx, int platform) {
        synchronized (MoreGames.class) {
            if (instance == null) {
                instance = new MoreGamesJni(ctx, platform);
            }
        }
    }
}
