/*
 * Sorts resources by display name without regard to case; a null resource and a null name count
 * the same and sort first.
 */
package com.pelvaro.wing.webpn;

import java.util.Comparator;

/** Orders ResourceInfos by display name, ignoring case; nulls first. */
public class DisplayableComparator implements Comparator {
  public int compare(Object a, Object b) {
    String x = a == null ? null : ((ResourceInfo) a).getDisplayName();
    String y = b == null ? null : ((ResourceInfo) b).getDisplayName();
    if (x == null || y == null) {
      // With one side null this gives -1 or 1, e.g. x null, y set: 0 - 1 = -1; both null give 0.
      return (x == null ? 0 : 1) - (y == null ? 0 : 1);
    }
    return x.compareToIgnoreCase(y);
  }
}
