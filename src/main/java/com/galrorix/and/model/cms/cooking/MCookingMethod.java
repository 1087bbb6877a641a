/*
 * Holds one cooking method's header and body text, both fixed at construction. A mutable expanded
 * flag, which starts false, is its only settable state, and unlike the other models it does not
 * extend MBase.
 */
package com.galrorix.and.model.cms.cooking;

public class MCookingMethod {

  private String cookingMethodHeader;
  private String cookingMethodText;
  private boolean isExpanded;

  public MCookingMethod(String cookingMethodHeader, String cookingMethodText) {
    this.cookingMethodHeader = cookingMethodHeader;
    this.cookingMethodText = cookingMethodText;
  }

  public String getCookingMethodHeader() {
    return cookingMethodHeader;
  }

  public String getCookingMethodText() {
    return cookingMethodText;
  }

  public boolean isExpanded() {
    return isExpanded;
  }

  public void setExpanded(boolean isExpanded) {
    this.isExpanded = isExpanded;
  }

}
