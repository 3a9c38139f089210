/*
 * Base of every browsable resource, holding an id and display name set once; in the tests ids take
 * the form farm name, colon, resource key, as in A:wordpad.
 */
package com.pelvaro.wing.webpn;

/** What a user sees of a resource: its id and display name. */
public class ResourceInfo {
  private final String id, displayName;

  public ResourceInfo(String id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  public String getId() { return id; }
  public String getDisplayName() { return displayName; }
}
