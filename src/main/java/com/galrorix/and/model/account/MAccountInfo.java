package com.galrorix.and.model.account;

import com.galrorix.and.model.base.MBase;

/**
 * The signed-in account, read from the whole login, create-account or password-reset reply and
 * kept by SessionManager.
 */
public class MAccountInfo extends MBase {

  private boolean enrolledInLoyalty;

  public boolean isEnrolledInLoyalty() {
    return enrolledInLoyalty;
  }

  public void setEnrolledInLoyalty(boolean enrolledInLoyalty) {
    this.enrolledInLoyalty = enrolledInLoyalty;
  }
}
