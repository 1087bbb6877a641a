/*
 * Analytics entry carrying only a URI string, exposed through a getter.
 */
package com.galrorix.and.model.analytics;

import com.galrorix.and.model.base.MBase;

public class MAnalyticsItem extends MBase {

  private String uri;

  public String getUri() {
    return uri;
  }
}
