/*
 * Page model carrying a title and the analytics items read from the "_bb_analytics" JSON key,
 * which the setter can replace.
 */
package com.galrorix.and.model.pagetype;

import com.google.gson.annotations.SerializedName;
import com.galrorix.and.model.analytics.MAnalyticsItem;
import com.galrorix.and.model.base.MBase;

import java.util.List;

public class MPage extends MBase{
    private String title;
    @SerializedName("_bb_analytics")
    private List<MAnalyticsItem> analytics;


    public String getTitle(){return title;}
    public List<MAnalyticsItem> getAnalytics() {
        return analytics;
    }
    public void setAnalytics(List<MAnalyticsItem> items) {
        analytics = items;
    }
}
