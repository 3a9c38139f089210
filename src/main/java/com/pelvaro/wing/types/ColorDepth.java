/*
 * Names colour depths and maps each to its bits per pixel, from 4 for 16 colours up to 24 for true
 * colour.
 */
package com.pelvaro.wing.types;

/** Colours of a session's display. */
public enum ColorDepth {
  COLORS_16(4), COLORS_256(8), HIGH_COLOR(16), TRUE_COLOR(24);

  private final int bits;

  ColorDepth(int bits) {
    this.bits = bits;
  }

  /** Bits per pixel, as a remote desktop client takes them. */
  public int toRDP() {
    return bits;
  }
}
