/*
 * Column metadata attached to a row value. Its remoteId is the key that MRow.getRemotesValue uses
 * to pick a lookup table from remotes.
 */
package com.galrorix.and.timer.database.model.getRows;

import com.google.gson.annotations.SerializedName;

public class MColumn {

    @SerializedName("store_id")
    private int storeId;

    @SerializedName("remote_id")
    private int remoteId;

    public MColumn() {
        super();
    }

    public int getStoreId() {
        return storeId;
    }

    public int getRemoteId() {
        return remoteId;
    }
}
