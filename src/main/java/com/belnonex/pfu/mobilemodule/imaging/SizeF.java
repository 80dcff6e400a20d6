/*
 * Immutable float width and height pair, taken by one aspect-ratio overload.
 */
package com.belnonex.pfu.mobilemodule.imaging;

public class SizeF {
  private float mWidth;
  private float mHeight;

  public SizeF(float width, float height) {
    this.mWidth = width;
    this.mHeight = height;
  }

  public float getHeight() {
    return this.mHeight;
  }

  public float getWidth() {
    return this.mWidth;
  }
}
