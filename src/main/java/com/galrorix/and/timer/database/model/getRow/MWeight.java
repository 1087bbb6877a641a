/*
 * Response model for one weight row, holding its id and weight text.
 */
package com.galrorix.and.timer.database.model.getRow;

public class MWeight extends MGetRowResponse {

    private String weight;

    public MWeight() {
        super();
    }

    public String getWeight() {
        return weight;
    }
}
