/*
 * Maps the "btn_img" and "apps" JSON fields, then builds a second list keeping the first app for
 * each distinct icon string; getDeduplicatedApps stays empty until deDuplicatedApps runs.
 */
package com.common.android.moregame;

import com.common.android.utils.TLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MoreGameBean {

    @SerializedName("btn_img")
    public String btn_img;

    @SerializedName("apps")
    public List<AppsBean> apps = new ArrayList<>();

    private List<AppsBean> filterApps = new ArrayList<>();

    private boolean checkItemContained(AppsBean target){
        for (AppsBean item : filterApps) {
            // Apps count as duplicates when their icon strings are equal.
            if (item.icon.equals(target.icon)){
                return true;
            }
        }
        return false;
    }

    public synchronized void deDuplicatedApps(){
        if (filterApps == null)filterApps = new ArrayList<>();
        // Filtering runs only while the list is empty, so later calls keep the first result even
        // if apps changes.
        if (filterApps.size() == 0 && apps != null) {
            for (AppsBean item : apps) {
                // For icons a, b, a, only the first two apps are kept.
                if(! checkItemContained(item)){
                    filterApps.add(item);
                }
            }

        }
        TLog.i("MoreGames", "deDuplicatedApps size = ", filterApps.size());
    }

    public List<AppsBean> getDeduplicatedApps(){
        if (filterApps == null)filterApps = new ArrayList<>();
        return filterApps;
    }

}
