/*
 * List-response row for cooking instructions. The nickname and the instructions each arrive as
 * text plus a column-wrapped object, while the pre-cooking steps arrive as text only.
 */
package com.galrorix.and.timer.database.model.getRows;

public class MCookingInstructionsRow extends MRow {

    private String nickname;
    /**
     * getNicknameObj().getColumn() gives the store and remote column ids for this value.
     */
    private MColumnObj<String> nicknameObj;

    private String instructions;
    private MColumnObj<String> instructionsObj;

    private String preCookingSteps;


    public MCookingInstructionsRow() {
        super();
    }

    public String getNickname() {
        return nickname;
    }

    public MColumnObj<String> getNicknameObj() {
        return nicknameObj;
    }

    public String getInstructions() {
        return instructions;
    }

    public MColumnObj<String> getInstructionsObj() {
        return instructionsObj;
    }

    public String getPreCookingSteps() {
        return preCookingSteps;
    }
}
