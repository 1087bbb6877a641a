/*
 * List-response row for a category, holding the name text and a nameObj that carries a value with
 * its column metadata.
 */
package com.galrorix.and.timer.database.model.getRows;

public class MCategoryRow extends MRow {

    private String name;
    private MColumnObj<String> nameObj;


    public MCategoryRow() {
        super();
    }

    public String getName() {
        return name;
    }

    public MColumnObj<String> getNameObj() {
        return nameObj;
    }
}
