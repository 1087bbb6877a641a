/*
 * Holds an account holder's first and last name as read-only strings, exposed only through
 * getters.
 */
package com.galrorix.and.model.account;

import com.galrorix.and.model.base.MBase;

public class MAccountName extends MBase {

  private String first;
  private String last;

  public String getFirst() {
    return first;
  }

  public String getLast() {
    return last;
  }
}
