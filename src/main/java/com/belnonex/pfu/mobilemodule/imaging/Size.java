package com.belnonex.pfu.mobilemodule.imaging;

/**
 * Immutable integer width and height pair, the pixel-size twin of SizeF.
 */
public class Size {
  private int mWidth;
  private int mHeight;

  public Size(int width, int height) {
    this.mWidth = width;
    this.mHeight = height;
  }

  public int getHeight() {
    return this.mHeight;
  }

  public int getWidth() {
    return this.mWidth;
  }
}
