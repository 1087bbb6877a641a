/*
 * One message entry of an API response: display text plus an id read from the JSON key msgid.
 */
package com.galrorix.and.model.account;

import com.google.gson.annotations.SerializedName;
import com.galrorix.and.model.base.MBase;

public class MApiResponseMessage extends MBase {

  private String message;
  @SerializedName("msgid")
  private String msgId;

  public String getMsgId() {
    return msgId;
  }

  public String getMessage() {
    return message;
  }
}
