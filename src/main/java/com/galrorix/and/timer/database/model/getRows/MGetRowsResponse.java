/*
 * Envelope for a list response, holding the rows and one remotes map keyed first by column remote
 * id and then by value id. Each row needs that map passed in through MRow.setRemotes before its
 * lookups work.
 */
package com.galrorix.and.timer.database.model.getRows;

import java.util.HashMap;
import java.util.List;

public class MGetRowsResponse<T extends MRow> {

    private HashMap<Integer, HashMap<Integer, String>> remotes;
    private List<T> rows;

    public MGetRowsResponse() {
        super();
    }

    public List<T> getRows() {
        return rows;
    }

    public HashMap<Integer, HashMap<Integer, String>> getRemotes() {
        return remotes;
    }

    public MGetRowsResponse setRows(List<T> rows) {
        this.rows = rows;
        return this;
    }

    /**
     * Returns false for both a null list and an empty one.
     */
    public boolean hasRows() {
        return rows != null && rows.size() > 0;
    }
}
