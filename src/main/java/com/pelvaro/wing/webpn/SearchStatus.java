/*
 * Precedence follows declaration order through compareTo, so OK ranks lowest and
 * PARTIAL_PERSISTENT highest.
 */
package com.pelvaro.wing.webpn;

/** How complete a search was, in rising precedence. */
public enum SearchStatus {
  OK, PARTIAL_TEMP, PARTIAL_PERSISTENT;

  public boolean isHigherPrecedenceThan(SearchStatus other) {
    return compareTo(other) > 0;
  }
}
