/*
 * Two-level ordered map, from section to key to value; merge and the copy constructor lay one file
 * over another through set, and toString writes sections and keys in insertion order with CRLF
 * line ends.
 */
package com.pelvaro.wing;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** An INI-style client launch file: sections of key=value lines. */
public class ICAFile {
  private final Map sections = new LinkedHashMap();

  public ICAFile() {
  }

  /** A copy of base; an empty file when base is null. */
  public ICAFile(ICAFile base) {
    // merge into the new empty file builds section maps of its own, so later calls to set on
    // either file don't reach the other.
    merge(base);
  }

  /** Lays every entry of other over this file's; null adds nothing. */
  public void merge(ICAFile other) {
    if (other == null) {
      return;
    }
    // A key already present keeps its place and takes other's value; new sections and keys are
    // added at the end.
    for (Iterator s = other.sections.entrySet().iterator(); s.hasNext();) {
      Map.Entry e = (Map.Entry) s.next();
      for (Iterator k = ((Map) e.getValue()).entrySet().iterator(); k.hasNext();) {
        Map.Entry kv = (Map.Entry) k.next();
        set((String) e.getKey(), (String) kv.getKey(), (String) kv.getValue());
      }
    }
  }

  public void set(String section, String key, String value) {
    Map s = (Map) sections.get(section);
    // The section is created on first use, so set needs no separate step to add a section.
    if (s == null) {
      sections.put(section, s = new LinkedHashMap());
    }
    s.put(key, value);
  }

  /** The value, or null when the section or key is absent. */
  public String get(String section, String key) {
    Map s = (Map) sections.get(section);
    return s == null ? null : (String) s.get(key);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (Iterator s = sections.entrySet().iterator(); s.hasNext();) {
      Map.Entry e = (Map.Entry) s.next();
      sb.append('[').append(e.getKey()).append("]\r\n");
      for (Iterator k = ((Map) e.getValue()).entrySet().iterator(); k.hasNext();) {
        Map.Entry kv = (Map.Entry) k.next();
        sb.append(kv.getKey()).append('=').append(kv.getValue()).append("\r\n");
      }
    }
    return sb.toString();
  }
}
