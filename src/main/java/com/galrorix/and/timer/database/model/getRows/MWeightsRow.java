/*
 * List-response row for one weight, holding display text and a column-wrapped integer that
 * getWeightOz unboxes.
 */
package com.galrorix.and.timer.database.model.getRows;

public class MWeightsRow extends MRow {

    private String weight;
    private MColumnObj<Integer> weightObj;

    public MWeightsRow() {
        super();
    }

    public String getWeight() {
        return weight;
    }

    public int getWeightOz() { return weightObj.getValue(); }
}
