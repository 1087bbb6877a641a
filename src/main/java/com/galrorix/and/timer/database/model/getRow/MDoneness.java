/*
 * Response model for one doneness level and its temperature range text.
 */
package com.galrorix.and.timer.database.model.getRow;

import com.google.gson.annotations.SerializedName;

public class MDoneness extends MGetRowResponse {

    private String doneness;

    /**
     * Gson fills this from the JSON key tempature_range.
     */
    @SerializedName("tempature_range")
    private String temperatureRange;


    public MDoneness() {
        super();
    }

    public String getDoneness() {
        return doneness;
    }

    public String getTemperatureRange() {
        return temperatureRange;
    }
}
