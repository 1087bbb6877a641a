/*
 * Response model for one step-title row, holding its id and title.
 */
package com.galrorix.and.timer.database.model.getRow;

public class MStepTitle extends MGetRowResponse {

    private String title;


    public MStepTitle() {
        super();
    }

    public String getTitle() {
        return title;
    }
}
