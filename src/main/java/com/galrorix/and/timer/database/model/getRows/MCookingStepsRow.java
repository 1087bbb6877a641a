/*
 * List-response row for one cooking step. The title, subtitle and timer arrive as integer ids into
 * lookup tables. getTitle and getSubtitle turn their ids into text through MRow.getRemotesValue,
 * which needs setRemotes called first. The duration arrives both as text and as a column-wrapped
 * integer.
 */
package com.galrorix.and.timer.database.model.getRows;

import com.google.gson.annotations.SerializedName;

public class MCookingStepsRow extends MRow {

    /**
     * The JSON title key holds an id, not text; the column in titleObj names the remotes table to
     * look it up in.
     */
    @SerializedName("title")
    private int titleRemoteValueId;
    @SerializedName("titleObj")
    private MColumnObj<Integer> titleRemoteValueObj;

    @SerializedName("subtitle")
    private int subtitleRemoteValueId;
    @SerializedName("subtitleObj")
    private MColumnObj<Integer> subtitleRemoteValueObj;

    private String duration;
    private MColumnObj<Integer> durationObj;

    @SerializedName("timer")
    private int timerRemoteValueId;
    @SerializedName("timerObj")
    private MColumnObj<Integer> timerRemoteValueObj;

    @SerializedName("step_number")
    private int stepNumber;


    public MCookingStepsRow() {
        super();
    }

    public String getTitle() { return getRemotesValue(titleRemoteValueObj, titleRemoteValueId); }

    public int getTitleRemoteValueId() {
        return titleRemoteValueId;
    }

    public String getSubtitle() { return getRemotesValue(subtitleRemoteValueObj, subtitleRemoteValueId); }

    public int getSubtitleRemoteValueId() {
        return subtitleRemoteValueId;
    }

    public String getDuration() { return duration; }

    /**
     * Unboxes the Integer value of durationObj. A null durationObj or a null value throws
     * NullPointerException.
     */
    public int getDurationSeconds() { return durationObj.getValue(); }

    public int getTimerRemoteValueId() {
        return timerRemoteValueId;
    }

    public int getStepNumber() { return stepNumber; }
}
