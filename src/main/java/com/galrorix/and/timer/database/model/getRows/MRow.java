/*
 * Base for list-response rows, holding an id and the remotes lookup tables that subclass getters
 * look linked ids up in.
 */
package com.galrorix.and.timer.database.model.getRows;

import java.util.HashMap;

public class MRow {

    private int id;
    private HashMap<Integer, HashMap<Integer, String>> remotes;

    public MRow() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setRemotes(HashMap<Integer, HashMap<Integer, String>> remotes) {
        this.remotes = remotes;
    }

    /**
     * The column's remoteId picks the table and id picks the text inside it. An absent id yields
     * null. A null columnObj returns null without reading remotes.
     */
    protected String getRemotesValue(MColumnObj columnObj, int id) {
        return columnObj != null ? remotes.get(columnObj.getColumn().getRemoteId()).get(id) : null;
    }
}
