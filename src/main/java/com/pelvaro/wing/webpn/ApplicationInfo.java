/*
 * Adds a desktop flag to ResourceInfo; Support.makeInfoObject fills it from the resource's DESKTOP
 * attribute, false when absent.
 */
package com.pelvaro.wing.webpn;

/** A published application; a desktop is an application too. */
public class ApplicationInfo extends ResourceInfo {
  private final boolean desktop;

  public ApplicationInfo(String id, String displayName, boolean desktop) {
    super(id, displayName);
    this.desktop = desktop;
  }

  public boolean getAppIsDesktop() { return desktop; }
}
