/*
 * Read-only snapshot of a member's loyalty enrollment: status, point balance, membership and
 * subscription state, and tier progress. The int fields, such as pointBalance and
 * numberOfRewardsAvailable, stay 0 when never set.
 */
package com.galrorix.and.model.account;

import com.galrorix.and.model.base.MBase;

public class MEnrollmentInfo extends MBase {

  private String status;
  private int pointBalance;
  private String membershipTier;
  private String subscriptionStatus;

  private String highestAvailableTier;
  /**
   * Held as a number, unlike the string tier fields above.
   */
  private int nextTier;
  private int numberOfRewardsAvailable;

  public String getStatus() {
    return status;
  }

  public int getPointBalance() {
    return pointBalance;
  }

  public String getMembershipTier() {
    return membershipTier;
  }

  public String getSubscriptionStatus() {
    return subscriptionStatus;
  }

  public String getHighestAvailableTier() {
    return highestAvailableTier;
  }

  public int getNextTier() {
    return nextTier;
  }

  public int getNumberOfRewardsAvailable() {
    return numberOfRewardsAvailable;
  }
}
