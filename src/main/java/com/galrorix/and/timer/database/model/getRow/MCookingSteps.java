/*
 * Response model for one cooking step, holding its number, title, subtitle and duration. It also
 * carries a linked timer whose full record arrives wrapped in MRemote.
 */
package com.galrorix.and.timer.database.model.getRow;

import com.google.gson.annotations.SerializedName;

public class MCookingSteps extends MGetRowResponse {

    @SerializedName("step_number")
    private int stepNumber;

    private String title;

    private String subtitle;

    /**
     * Reach the linked timer row through getTimer().getRemoteData().
     */
    @SerializedName("timer")
    private MRemote<MTimer> timer;

    private int duration;


    public MCookingSteps() {
        super();
    }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public int getDuration() { return duration; }

    public MRemote<MTimer> getTimer() { return timer; }

    public int getStepNumber() { return stepNumber; }

}
