/*
 * Response model for one category row, holding its id and name.
 */
package com.galrorix.and.timer.database.model.getRow;

public class MCategory extends MGetRowResponse {

    private String name;

    public MCategory() {
        super();
    }

    public String getName() {
        return name;
    }
}
