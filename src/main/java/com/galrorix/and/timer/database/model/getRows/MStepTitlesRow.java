/*
 * List-response row for one step title, holding its id and title.
 */
package com.galrorix.and.timer.database.model.getRows;

public class MStepTitlesRow extends MRow {

    private String title;

    public MStepTitlesRow() {
        super();
    }

    public String getTitle() {
        return title;
    }
}
