/*
 * Lists fixed screen sizes as portrait width and height pairs, with UNKNOWN as 0×0. check needs an
 * exact match, so a landscape 800×480 does not match WVGA.
 */
package jp.co.alvelor.jugem.app.util;

public enum Resolution {
  UNKNOWN(0,0), QVGA(240, 320), WQVGA(240, 400), FWQVGA(240, 432), HVGA(320, 480), WVGA(480, 800), FWVGA(480, 854), DoubleVGA(640, 960);

  private int width = 0;

  private int height = 0;

  private Resolution(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public boolean check(int width, int height) {
    return this.width == width && this.height == height;
  }
}
