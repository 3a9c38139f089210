/*
 * A folder resource with a flag, fixed at construction, saying whether a desktop is published
 * somewhere below it.
 */
package com.pelvaro.wing.webpn;

/** A folder; it has a desktop when one is published below it. */
public class FolderInfo extends ResourceInfo {
  private final boolean hasDesktop;

  public FolderInfo(String id, String displayName, boolean hasDesktop) {
    super(id, displayName);
    this.hasDesktop = hasDesktop;
  }

  public boolean getFolderHasDesktop() { return hasDesktop; }
}
