/*
 * Common fields for a CMS content instance: start and end dates read from the JSON keys start and
 * end, an overwrite flag and a campaign number.
 */
package com.galrorix.and.model.cms.base;

import com.google.gson.annotations.SerializedName;
import com.galrorix.and.model.base.MBase;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class MCmsBaseInstance extends MBase {

  @SerializedName("start")
  protected String startDate;

  @SerializedName("end")
  protected String endDate;

  protected boolean overwrite;

  protected int campaign;

  public MCmsBaseInstance() {
  }
  // Copies all four fields through getters, and the banner deserializer uses it to take over base
  // fields parsed separately.
  public MCmsBaseInstance(MCmsBaseInstance o) {
    startDate = o.getStartDate();
    endDate = o.getEndDate();
    overwrite = o.isOverwrite();
    campaign = o.getCampaign();
  }

  public String getStartDate() {
    return startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public int getCampaign() {
    return campaign;
  }
}
