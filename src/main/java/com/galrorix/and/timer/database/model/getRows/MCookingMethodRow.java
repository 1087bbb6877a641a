/*
 * List-response row for one cooking method, holding its method name.
 */
package com.galrorix.and.timer.database.model.getRows;

public class MCookingMethodRow extends MRow {

    private String method;

    public MCookingMethodRow() {
        super();
    }

    public String getMethod() {
        return method;
    }
}
