/*
 * Holds a fixed list of condition names, exposed as a read-only list view over the array given to
 * the constructor.
 */
package com.pelvaro.wing.types;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Names of the conditions under which the user connects. */
public class AccessConditions {
  private final List names;

  public AccessConditions(String[] names) {
    this.names = Collections.unmodifiableList(Arrays.asList(names));
  }

  public List getConditionNames() {
    return names;
  }
}
