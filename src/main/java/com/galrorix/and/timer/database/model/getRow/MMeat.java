/*
 * Response model for one meat row, holding its name and its category linked through an MRemote
 * wrapper.
 */
package com.galrorix.and.timer.database.model.getRow;

public class MMeat extends MGetRowResponse {

    private String name;
    private MRemote<MCategory> category;

    public MMeat() {
        super();
    }

    public String getName() {
        return name;
    }

    public MRemote<MCategory> getCategory() {
        return category;
    }
}
