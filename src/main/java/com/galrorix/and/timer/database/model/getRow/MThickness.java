/*
 * Response model for one thickness row, holding its id and thickness text.
 */
package com.galrorix.and.timer.database.model.getRow;

public class MThickness extends MGetRowResponse {

    private String thickness;


    public MThickness() {
        super();
    }

    public String getThickness() {
        return thickness;
    }
}
