/*
 * List-response row for one thickness, holding its id and thickness text.
 */
package com.galrorix.and.timer.database.model.getRows;

public class MThicknessRow extends MRow {

    private String thickness;


    public MThicknessRow() {
        super();
    }

    public String getThickness() {
        return thickness;
    }
}
