package com.galrorix.and.model.account;

import com.galrorix.and.model.base.MBase;

/**
 * One membership level: a title, a subtitle, its benefits as HTML and whether it is the member's.
 */
public class MMembership extends MBase {

  private String title;
  private String subtitle;
  private String list;
  private boolean active;

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getList() {
    return list;
  }

  public boolean isActive() {
    return active;
  }
}
