/*
 * Response model for one cooking-method row, holding its id and method name.
 */
package com.galrorix.and.timer.database.model.getRow;

public class MCookingMethod extends MGetRowResponse {

    private String method;


    public MCookingMethod() {
        super();
    }

    public String getMethod() {
        return method;
    }
}
