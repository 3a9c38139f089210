/*
 * Wraps another AccessPrefs so callers can read the client type but not set it; reads pass
 * straight through, so later changes to the wrapped prefs show here.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.wing.AccessPrefs;
import com.pelvaro.wing.types.ClientType;

/** Shows access preferences and refuses to change them. */
public class AccessPrefsReadOnlyWrapper implements AccessPrefs {
  private final AccessPrefs prefs;

  public AccessPrefsReadOnlyWrapper(AccessPrefs prefs) {
    this.prefs = prefs;
  }

  public ClientType getClientType() { return prefs.getClientType(); }

  /**
   * Always throws, whatever the argument, null included.
   */
  public void setClientType(ClientType clientType) {
    throw new UnsupportedOperationException("Access preferences are read-only here");
  }
}
