/*
 * Pairs a column value with its MColumn metadata; Gson fills both from JSON.
 */
package com.galrorix.and.timer.database.model.getRows;

public class MColumnObj<T> {

    private MColumn column;

    private T value;

    public MColumnObj() {
        super();
    }

    public T getValue() {
        return value;
    }

    public MColumn getColumn() {
        return column;
    }
}
