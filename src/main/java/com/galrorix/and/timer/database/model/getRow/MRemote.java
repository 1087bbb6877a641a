/*
 * Wraps a linked row that the JSON nests under the remote_data key; getRemoteData returns that
 * row, or null.
 */
package com.galrorix.and.timer.database.model.getRow;

import com.google.gson.annotations.SerializedName;

public class MRemote<T extends MGetRowResponse> {

    @SerializedName("remote_data")
    private T remoteData;


    public MRemote() {
        super();
    }

    public T getRemoteData() {
        return remoteData;
    }
}
