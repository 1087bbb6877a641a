/*
 * Base for single-row response models, supplying the row id that Gson fills.
 */
package com.galrorix.and.timer.database.model.getRow;

public abstract class MGetRowResponse {

    private int id;

    public MGetRowResponse() {
        super();
    }

    public int getId() {
        return id;
    }
}
