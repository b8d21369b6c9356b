/*
 * Animation styles for the more-games UI; bounce is the only one.
 */
package com.common.android.moregame.moregameanimation;

public enum MoreGameAnimation {
    MGAT_BOUNCE
}
