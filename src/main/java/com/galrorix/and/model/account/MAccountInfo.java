package com.galrorix.and.model.account;

import com.galrorix.and.model.base.MBase;

import java.util.List;

/**
 * The signed-in account, read from the whole login, create-account or password-reset reply and
 * kept by SessionManager: whether it is enrolled in the rewards programme, and its memberships.
 */
public class MAccountInfo extends MBase {

  private boolean enrolledInLoyalty;
  private List<MMembership> memberships;

  public boolean isEnrolledInLoyalty() {
    return enrolledInLoyalty;
  }

  public void setEnrolledInLoyalty(boolean enrolledInLoyalty) {
    this.enrolledInLoyalty = enrolledInLoyalty;
  }

  public List<MMembership> getMemberships() {
    return memberships;
  }
}
