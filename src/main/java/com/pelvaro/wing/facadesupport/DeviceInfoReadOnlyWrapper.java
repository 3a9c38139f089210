/*
 * Lets callers read another DeviceInfo's display size while any attempt to set it throws
 * UnsupportedOperationException; each getter asks the wrapped object again, so it always shows
 * that object's current values.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.wing.DeviceInfo;

/** Shows device info and refuses to change it. */
public class DeviceInfoReadOnlyWrapper implements DeviceInfo {
  private final DeviceInfo info;

  public DeviceInfoReadOnlyWrapper(DeviceInfo info) {
    this.info = info;
  }

  public int getDisplayWidth() { return info.getDisplayWidth(); }
  public int getDisplayHeight() { return info.getDisplayHeight(); }

  public void setDisplaySize(int width, int height) {
    throw new UnsupportedOperationException("Device info is read-only here");
  }
}
