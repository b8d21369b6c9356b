/*
 * Callbacks for more-games icons finishing their download and for the screen appearing or
 * disappearing.
 */
package com.common.android.moregame;

public interface MoreGameListener {

    void onMoreGameIconDowloaded();

    void onMoreGameDidAppeared();

    void onMoreGameDidDisappeared();
}
