/*
 * Image model offering 1x, 2x, full and thumb renditions plus a thumbnail map. Its helpers pick
 * the largest or smallest rendition present and do not consult the map.
 */
package com.galrorix.and.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import utils.BBUtils;

public class MImage extends MBase {

  private String alt;
  private String thumb;
  @SerializedName("1x")
  private String oneX;
  @SerializedName("2x")
  private String twoX;
  private String full;

  private Map<String, String> thumbs;

  public String getAlt() {
    return alt;
  }

  public String getThumb() {
    return thumb;
  }

  public String getOneX() {
    return oneX;
  }

  public String getTwoX() {
    return twoX;
  }

  public String getFull() {
    return full;
  }

  public Map<String, String> getThumbs() {
    return thumbs;
  }

  /**
   * Tries twoX, full, oneX, then thumb, and returns the first one BBUtils.isEmpty does not flag,
   * or null if none passes.
   */
  public String getMaxSizeImage() {
    if (!BBUtils.isEmpty(twoX)) {
      return twoX;
    }

    if (!BBUtils.isEmpty(full)) {
      return full;
    }

    if (!BBUtils.isEmpty(oneX)) {
      return oneX;
    }

    if (!BBUtils.isEmpty(thumb)) {
      return thumb;
    }

    return null;
  }

  /**
   * Searches in the order thumb, oneX, full, twoX; for example, with only full and twoX set it
   * returns full.
   */
  public String getMinSizeImage() {
    if (!BBUtils.isEmpty(thumb)) {
      return thumb;
    }

    if (!BBUtils.isEmpty(oneX)) {
      return oneX;
    }

    if (!BBUtils.isEmpty(full)) {
      return full;
    }

    if (!BBUtils.isEmpty(twoX)) {
      return twoX;
    }

    return null;
  }
}
