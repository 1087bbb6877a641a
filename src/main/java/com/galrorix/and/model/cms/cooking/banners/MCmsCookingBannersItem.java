/*
 * CMS item whose instances are cooking banners, adding only the instance list to the base item
 * fields.
 */
package com.galrorix.and.model.cms.cooking.banners;

import com.galrorix.and.model.cms.base.MCmsBaseItem;

import java.util.List;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class MCmsCookingBannersItem extends MCmsBaseItem {

  private List<MCmsCookingBannersInstance> instances;

  public List<MCmsCookingBannersInstance> getInstances() {
    return instances;
  }
}
