/*
 * List-response row for one timer. Meat, method, doneness, thickness and instructions each arrive
 * as an integer id plus a column object. Each text getter passes that pair to
 * MRow.getRemotesValue, which uses the column's remoteId to choose a remotes table and the id to
 * pick the text. The *RemoteValueId getters return the raw ids and need no remotes.
 */
package com.galrorix.and.timer.database.model.getRows;

import com.google.gson.annotations.SerializedName;

public class MTimerRow extends MRow {


    @SerializedName("meat")
    private int meatRemoteValueId;
    @SerializedName("meatObj")
    private MColumnObj<Integer> meatRemoteValueObj;

    @SerializedName("method")
    private int methodRemoteValueId;
    @SerializedName("methodObj")
    private MColumnObj<Integer> methodRemoteValueObj;

    @SerializedName("doneness")
    private int donenessRemoteValueId;
    @SerializedName("donenessObj")
    private MColumnObj<Integer> donenessRemoteValueObj;

    @SerializedName("thickness")
    private int thicknessRemoteValueId;
    @SerializedName("thicknessObj")
    private MColumnObj<Integer> thicknessRemoteValueObj;

    @SerializedName("instructions")
    private int instructionsRemoteValueId;
    @SerializedName("instructionsObj")
    private MColumnObj<Integer> instructionsRemoteValueObj;


    public MTimerRow() {
        super();
    }

    /**
     * Example: meatObj.column.remote_id 5 and meat 40 give remotes.get(5).get(40). If the JSON has
     * no meatObj, this returns null.
     */
    public String getMeat() { return getRemotesValue(meatRemoteValueObj, meatRemoteValueId); }

    public int getMeatRemoteValueId() {
        return meatRemoteValueId;
    }

    public String getMethod() { return getRemotesValue(methodRemoteValueObj, methodRemoteValueId); }

    public int getMethodRemoteValueId() {
        return methodRemoteValueId;
    }

    public String getDoneness() { return getRemotesValue(donenessRemoteValueObj, donenessRemoteValueId); }

    public int getDonenessRemoteValueId() {
        return donenessRemoteValueId;
    }

    public String getThickness() { return getRemotesValue(thicknessRemoteValueObj, thicknessRemoteValueId); }

    public int getThicknessRemoteValueId() {
        return thicknessRemoteValueId;
    }

    /**
     * Returns only the looked-up text for the instructions id; getInstructionsRemoteValueId gives
     * the id itself.
     */
    public String getInstructions() { return getRemotesValue(instructionsRemoteValueObj, instructionsRemoteValueId); }

    public int getInstructionsRemoteValueId() {
        return instructionsRemoteValueId;
    }
}
