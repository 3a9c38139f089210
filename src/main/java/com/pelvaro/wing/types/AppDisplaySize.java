/*
 * Describes a window size in one of two modes and turns it into pixels against a given screen
 * size.
 */
package com.pelvaro.wing.types;

/** A window size: full screen, a percentage of the screen, or fixed pixels. */
public class AppDisplaySize {
  public static final AppDisplaySize FULL_SCREEN = new AppDisplaySize(100, 0, 0);

  /**
   * A positive percent selects percentage mode and ignores width and height; pixel sizes keep
   * percent at 0.
   */
  private final int percent, width, height;

  private AppDisplaySize(int percent, int width, int height) {
    this.percent = percent;
    this.width = width;
    this.height = height;
  }

  public static AppDisplaySize percent(int percent) {
    return new AppDisplaySize(percent, 0, 0);
  }

  public static AppDisplaySize pixels(int width, int height) {
    return new AppDisplaySize(0, width, height);
  }

  /** Parses "full", "75%" or "800x600". */
  public static AppDisplaySize valueOf(String s) {
    if (s.equals("full")) {
      return FULL_SCREEN;
    }
    if (s.endsWith("%")) {
      // E.g. "75%" gives percent 75; "800x600" below splits at the first x into width 800 and
      // height 600, and a string without x or with bad numbers throws.
      return percent(Integer.parseInt(s.substring(0, s.length() - 1)));
    }
    int x = s.indexOf('x');
    return pixels(Integer.parseInt(s.substring(0, x)), Integer.parseInt(s.substring(x + 1)));
  }

  public boolean isFullScreen() {
    // Compares identity, so only FULL_SCREEN and "full" count; percent(100) computes the same size
    // but returns false.
    return this == FULL_SCREEN;
  }

  public long calcPixelWidth(int screenWidth) {
    return calc(screenWidth, width);
  }

  public long calcPixelHeight(int screenHeight) {
    return calc(screenHeight, height);
  }

  private long calc(int screen, int pixels) {
    // Multiplying as long avoids int overflow; e.g. 75 percent of 1366 is 102450 / 100 = 1024,
    // rounded down.
    return percent > 0 ? (long) screen * percent / 100 : pixels;
  }
}
