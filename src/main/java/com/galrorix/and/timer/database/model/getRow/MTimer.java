/*
 * Response model for one timer. It links to its meat, cooking method, doneness, thickness and
 * cooking instructions, each reached through MRemote.getRemoteData().
 */
package com.galrorix.and.timer.database.model.getRow;

public class MTimer extends MGetRowResponse {


    private MRemote<MMeat> meat;

    private MRemote<MCookingMethod> method;

    private MRemote<MDoneness> doneness;

    private MRemote<MThickness> thickness;

    private MRemote<MCookingInstructions> instructions;

    private String preCookingInstructions;

    public MTimer() {
        super();
    }

    public MRemote<MMeat> getMeat() {
        return meat;
    }

    public MRemote<MCookingMethod> getMethod() {
        return method;
    }

    public MRemote<MDoneness> getDoneness() { return doneness; }

    public MRemote<MThickness> getThickness() { return thickness; }

    public MRemote<MCookingInstructions> getInstructions() { return instructions; }

    /**
     * Reads the pre-cooking steps from the linked instructions row. Both the instructions wrapper
     * and its remote data must be non-null, or this throws NullPointerException.
     */
    public String getPreCookingInstructions() { return instructions.getRemoteData().getPreCookingSteps(); }
}
