/*
 * Holds the child-directed treatment flag and max ad content rating, parsed from JSON through the
 * Gson names or set in code, with one shared instance from getInstance.
 */
package com.common.android.base;

import com.google.gson.annotations.SerializedName;

// Designed for Families: 远程配置 "tag_for_child", 否则 meta-data DFF_*
public class AdDFF {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private static AdDFF instance;

    /**
     * -1 means unset; only 1 makes isDesignForFamily true, so 0 and -1 both read as not designed
     * for families.
     */
    @SerializedName("tag_for_child_directed_treatment")
    private int tagForChildDirectedTreatment = -1;

    /**
     * Stays an empty string when the JSON lacks this key, since Gson keeps the field default.
     */
    @SerializedName("max_ad_content_rating")
    private String maxAdContentRating = "";

    public static synchronized AdDFF getInstance() {
        if (instance == null) {
            instance = new AdDFF();
        }
        return instance;
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public void setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public void setMaxAdContentRating(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public boolean isDesignForFamily() {
        return tagForChildDirectedTreatment == TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    }
}
