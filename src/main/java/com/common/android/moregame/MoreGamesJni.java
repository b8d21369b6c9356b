/*
 * Subclass that installs itself as the shared MoreGames instance under the MoreGames class lock;
 * once an instance exists, later setup calls change nothing.
 */
package com.common.android.moregame;

import android.content.Context;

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
