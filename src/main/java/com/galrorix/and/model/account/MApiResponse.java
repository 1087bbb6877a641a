/*
 * Wraps an API call's outcome as a state string plus a list of messages. Only the first message
 * supplies the text and id given to callers, and string resources fill in when it is absent.
 */
package com.galrorix.and.model.account;

import android.content.Context;
import android.text.TextUtils;

import com.and.galrorix.R;
import com.galrorix.and.model.base.MBase;

import java.util.List;

import utils.BBUtils;

/**
 * Model representing a generic API response
 */
public class MApiResponse extends MBase {

  public static final String SUCCESS = "SUCCESS";
  public static final String WARNING = "WARNING";
  public static final String FAILED = "FAILED";

  public static final String MSG_ID_ACCOUNT_NOT_FOUND = "AccountNotFound";
  public static final String MSG_ID_ACCOUNT_LOCKED = "AccountLocked";
  public static final String MSG_ID_PASSWORD_INVALID = "PasswordInvalid";

  /**
   * Starts at SUCCESS, so a response built without a state counts as successful.
   */
  private String state = SUCCESS; // default
  private List<MApiResponseMessage> messages;

  /**
   * Null, FAILED and WARNING give false; SUCCESS and any other value, such as "PARTIAL", give
   * true.
   */
  public boolean isSuccessful() {
    if (state == null) {
      return false;
    }

    switch (state) {
      case FAILED:
      case WARNING:
        return false;

      case SUCCESS:
      default:
        return true;
    }
  }

  public String getState() {
    return state;
  }

  /**
   * Returns the first message's text, or the generic error body resource when BBUtils.isEmpty
   * flags the list or its first entry, or that text is empty.
   */
  public String getMessage(Context context) {
    if (BBUtils.isEmpty(messages) || messages.size() <= 0
        || BBUtils.isEmpty(messages.get(0)) || TextUtils.isEmpty(messages.get(0).getMessage())) {
      return context.getString(R.string.api_generic_error_body);
    } else {
      return messages.get(0).getMessage();
    }
  }

  /**
   * Uses the same checks as getMessage but reads msgId and falls back to the generic error id
   * resource.
   */
  public String getMsgId(Context context) {
    if (BBUtils.isEmpty(messages) || messages.size() <= 0
        || BBUtils.isEmpty(messages.get(0)) || TextUtils.isEmpty(messages.get(0).getMsgId())) {
      return context.getString(R.string.api_generic_error_msg_id);
    } else {
      return messages.get(0).getMsgId();
    }
  }
}
