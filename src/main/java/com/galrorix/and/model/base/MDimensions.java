package com.galrorix.and.model.base;

/**
 * A width and a height in pixels.
 */
public class MDimensions extends MBase {

  private int width;
  private int height;

  public MDimensions(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
