/*
 * Response model for one cooking-time formula, holding a weight range and minutes per pound. It
 * links to the doneness, cooking-method and meat rows it applies to, each wrapped in MRemote.
 */
package com.galrorix.and.timer.database.model.getRow;

import com.google.gson.annotations.SerializedName;

public class MFormula extends MGetRowResponse {


    @SerializedName("weight_min")
    private int weightMin;

    @SerializedName("weight_max")
    private int weightMax;

    /**
     * Stored as an int, which Gson fills from the key mins_per_lb.
     */
    @SerializedName("mins_per_lb")
    private int minsPerLb;

    private MRemote<MDoneness> doneness;

    private MRemote<MCookingMethod> method;

    private MRemote<MMeat> meat;

    public MFormula() {
        super();
    }

    public int getWeightMin() { return weightMin; }

    public int getWeightMax() { return weightMax; }

    public int getMinsPerLb() { return minsPerLb; }

    public MRemote<MDoneness> getDoneness() { return doneness; }

    public MRemote<MCookingMethod> getMethod() { return method; }

    public MRemote<MMeat> getMeat() { return meat; }
}
