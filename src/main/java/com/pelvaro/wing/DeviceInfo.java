/*
 * Reads and sets the width and height of the client device's display.
 */
package com.pelvaro.wing;

/** The user's client device. */
public interface DeviceInfo {
  int getDisplayWidth();
  int getDisplayHeight();
  void setDisplaySize(int width, int height);
}
