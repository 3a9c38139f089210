/*
 * Holds a display width and height and stores them in a session map as one two-element array under
 * a fixed key; recover restores them through setDisplaySize.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.wing.DeviceInfo;

import java.util.Map;

/** Device info that is saved to and recovered from the session. */
public class DeviceInfoImpl implements DeviceInfo {
  private static final String KEY = "DeviceInfo.DisplaySize";

  /**
   * Both start at 0 until set or recovered.
   */
  private int width, height;

  public int getDisplayWidth() { return width; }
  public int getDisplayHeight() { return height; }

  public void setDisplaySize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void persist(Map session) {
    session.put(KEY, new int[] {width, height});
  }

  /** @return false when nothing was saved */
  public boolean recover(Map session) {
    int[] size = (int[]) session.get(KEY);
    // With no saved array the current size is kept unchanged, so a fresh instance stays 0 by 0.
    if (size != null) {
      setDisplaySize(size[0], size[1]);
    }
    return size != null;
  }
}
