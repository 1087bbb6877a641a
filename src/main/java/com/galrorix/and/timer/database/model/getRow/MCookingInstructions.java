/*
 * Response model for one cooking-instructions row. It exposes the nickname, the instructions text
 * and the pre-cooking steps as read-only strings that Gson fills from JSON.
 */
package com.galrorix.and.timer.database.model.getRow;

public class MCookingInstructions extends MGetRowResponse {

    private String nickname;

    private String instructions;

    private String preCookingSteps;


    public MCookingInstructions() {
        super();
    }

    public String getNickname() {
        return nickname;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getPreCookingSteps() {
        return preCookingSteps;
    }
}
