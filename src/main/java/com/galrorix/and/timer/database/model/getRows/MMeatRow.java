/*
 * List-response row for one meat. It holds the name, a category id that is looked up as text in
 * the remotes tables, and a timer count read from the key timer_count.
 */
package com.galrorix.and.timer.database.model.getRows;

import com.google.gson.annotations.SerializedName;

public class MMeatRow extends MRow {

    private String name;
    @SerializedName("category")
    private int categoryRemoteValueId;
    @SerializedName("categoryObj")
    private MColumnObj<Integer> categoryRemoteValueObj;

    @SerializedName("timer_count")
    private int timerCount;


    public MMeatRow() {
        super();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when the JSON carried no categoryObj.
     */
    public String getCategory() { return getRemotesValue(categoryRemoteValueObj, categoryRemoteValueId); }

    public int getCategoryRemoteValueId() {
        return categoryRemoteValueId;
    }

    public int getTimerCount() {
        return timerCount;
    }
}
