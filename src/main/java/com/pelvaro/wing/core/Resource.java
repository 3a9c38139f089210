/*
 * Attributes and behaviour objects live in separate maps, keyed by name, such as
 * MPSLaunch.BEHAVIOR; the constructor always sets ID, TYPE and DISPLAY_NAME, and later sets
 * overwrite by name.
 */
package com.pelvaro.wing.core;

import java.util.HashMap;
import java.util.Map;

/** A thing a source publishes: named attributes and behaviours. */
public class Resource {
  public static final String ID = "Citrix.Id", ENABLED = "Citrix.Enabled";
  public static final String TYPE = "Type", DISPLAY_NAME = "DisplayName", NAME = "Name",
    PARENT_PATH = "ParentPath", DESKTOP = "Desktop", FILE_TYPES = "FileTypes";
  /** Values of TYPE. */
  public static final String APPLICATION = "Application", DOCUMENT = "Document", FOLDER = "Folder",
    SESSION = "Session", SESSION_CONTROL = "SessionControl";

  private final Map attributes = new HashMap(), behaviors = new HashMap();

  public Resource(String id, String type, String displayName) {
    setAttribute(ID, id);
    setAttribute(TYPE, type);
    setAttribute(DISPLAY_NAME, displayName);
  }

  public Object getAttribute(String name) { return attributes.get(name); }
  /**
   * Storing null looks the same as an absent attribute to getAttribute and to Query.
   */
  public void setAttribute(String name, Object value) { attributes.put(name, value); }
  public Object getBehavior(String name) { return behaviors.get(name); }
  public void setBehavior(String name, Object behavior) { behaviors.put(name, behavior); }

  /**
   * Any stored value becomes text through toString; null when the attribute is absent.
   */
  public String getAttributeString(String name) {
    Object v = attributes.get(name);
    return v == null ? null : v.toString();
  }

  public boolean getBooleanAttribute(String name, boolean defaultValue) {
    Object v = attributes.get(name);
    // Only a real Boolean counts; a stored string "true" gives the default.
    return v instanceof Boolean ? ((Boolean) v).booleanValue() : defaultValue;
  }
}
