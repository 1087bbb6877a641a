/*
 * List-response row for one guide. Category, method and meat arrive as integer ids paired with
 * column objects. Their text getters look each id up through MRow.getRemotesValue and return null
 * when the paired column object is absent. Title, subtitle and guide copy arrive as plain text.
 */
package com.galrorix.and.timer.database.model.getRows;

import com.google.gson.annotations.SerializedName;

public class MGuidesRow extends MRow {

    @SerializedName("category")
    private int categoryRemoteValueId;
    @SerializedName("categoryObj")
    private MColumnObj<Integer> categoryRemoteValueObj;

    @SerializedName("method")
    private int methodRemoteValueId;
    @SerializedName("methodObj")
    private MColumnObj<Integer> methodRemoteValueObj;

    @SerializedName("meat")
    private int meatRemoteValueId;
    @SerializedName("meatObj")
    private MColumnObj<Integer> meatRemoteValueObj;

    private String title;

    private String subtitle;

    @SerializedName("guide_copy")
    private String guideCopy;


    public MGuidesRow() {
        super();
    }

    /**
     * Example: categoryObj.column.remote_id 3 and category 12 return remotes.get(3).get(12).
     */
    public String getCategory() { return getRemotesValue(categoryRemoteValueObj, categoryRemoteValueId); }

    public int getCategoryRemoteValueId() {
        return categoryRemoteValueId;
    }

    public String getMethod() { return getRemotesValue(methodRemoteValueObj, methodRemoteValueId); }

    public int getMethodRemoteValueId() {
        return methodRemoteValueId;
    }

    public String getMeat() { return getRemotesValue(meatRemoteValueObj, meatRemoteValueId); }

    /**
     * Returns the raw id, which works even before setRemotes is called.
     */
    public int getMeatRemoteValueId() { return meatRemoteValueId; }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public String getGuideCopy() {
        return guideCopy;
    }
}
