/*
 * List-response row for one cooking-time formula. Meat, method and doneness arrive as integer ids,
 * and their *Obj columns name the remotes table that holds their text. The getters without the
 * RemoteValueId suffix look these ids up through MRow.getRemotesValue, so setRemotes must be
 * called first. The weight bounds arrive as display text plus a column-wrapped integer.
 */
package com.galrorix.and.timer.database.model.getRows;

import com.google.gson.annotations.SerializedName;

public class MFormulaRow extends MRow {

    @SerializedName("weight_min")
    private String weightMin;
    @SerializedName("weight_minObj")
    private MColumnObj<Integer> weightMinObj;

    @SerializedName("weight_max")
    private String weightMax;
    @SerializedName("weight_maxObj")
    private MColumnObj<Integer> weightMaxObj;

    /**
     * Kept as a float, unlike in MFormula, so fractional minutes per pound are read as they are.
     */
    @SerializedName("mins_per_lb")
    private float minsPerLb;

    @SerializedName("doneness")
    private int donenessRemoteValueId;
    @SerializedName("donenessObj")
    private MColumnObj<Integer> donenessRemoteValueObj;

    @SerializedName("method")
    private int methodRemoteValueId;
    @SerializedName("methodObj")
    private MColumnObj<Integer> methodRemoteValueObj;

    @SerializedName("meat")
    private int meatRemoteValueId;
    @SerializedName("meatObj")
    private MColumnObj<Integer> meatRemoteValueObj;


    public MFormulaRow() {
        super();
    }

    /**
     * Returns null when meatRemoteValueObj is null. Otherwise it looks up the meat id in the table
     * keyed by that column's remoteId.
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

    public String getWeightMin() {
        return weightMin;
    }

    /**
     * Unboxes the Integer in weightMinObj. A null weightMinObj or a null value throws
     * NullPointerException.
     */
    public int getWeightMinOz() { return weightMinObj.getValue();}

    public String getWeightMax() {
        return weightMax;
    }

    public int getWeightMaxOz() { return weightMaxObj.getValue(); }

    public float getMinsPerLb() { return minsPerLb; }
}
