/*
 * Ordered key=value map: set replaces a key's value in place, and toString writes entries in the
 * order each key was first added.
 */
package com.pelvaro.wing;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A streaming client's launch file: key=value lines. */
public class RADFile {
  private final Map entries = new LinkedHashMap();

  public void set(String key, String value) {
    entries.put(key, value);
  }

  /** The value, or null when the key is absent. */
  public String get(String key) {
    return (String) entries.get(key);
  }

  /**
   * Each entry ends in CRLF; an empty file gives an empty string.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
    }
    return sb.toString();
  }
}
