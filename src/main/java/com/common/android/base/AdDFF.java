package com.common.android.base;

import com.google.gson.annotations.SerializedName;

/**
 * "Designed for Families" 广告设置: 是否按面向儿童处理, 以及广告内容的最高分级 ("G", "PG", "T", "MA").
 * 来源: 远程配置 "tag_for_child" (JSON), 否则 manifest meta-data DFF_TagForChildren / DFF_MaxAdContentRating.
 */
public class AdDFF {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private static AdDFF instance;

    /** -1: 未指定 */
    @SerializedName("tag_for_child_directed_treatment")
    private int tagForChildDirectedTreatment = -1;

    /** "": 未指定 */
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
