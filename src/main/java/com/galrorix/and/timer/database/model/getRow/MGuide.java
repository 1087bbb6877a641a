/*
 * Response model for one guide, holding its title, subtitle and guide copy text. Its category and
 * cooking method are linked through MRemote wrappers.
 */
package com.galrorix.and.timer.database.model.getRow;

import com.google.gson.annotations.SerializedName;

public class MGuide extends MGetRowResponse {


    private String title;

    private String subtitle;

    @SerializedName("guide_copy")
    private String guideCopy;

    private MRemote<MCategory> category;

    private MRemote<MCookingMethod> method;

    /**
     * Meat is read as a plain object, not through MRemote, so the JSON nests it directly rather
     * than under remote_data.
     */
    private MMeat meat;

    public MGuide() {
        super();
    }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public String getGuideCopy() {
        return guideCopy;
    }

    public MRemote<MCategory> getCategory() { return category; }

    public MRemote<MCookingMethod> getMethod() { return method; }

    public MMeat getMeat() { return meat; }
}
