/*
 * Page model that adds a single account info object to MPage.
 */
package com.galrorix.and.model.account;

import com.galrorix.and.model.pagetype.MPage;

public class MAccountPage extends MPage {

  private MAccountInfo account;

  public MAccountInfo getAccount() {
    return account;
  }
}
