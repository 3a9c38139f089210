/*
 * Keeps the chosen client type and copies it into and out of a session map under one fixed key;
 * persist writes it and recover reads it back, so a fresh instance holds null until recover runs.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.wing.AccessPrefs;
import com.pelvaro.wing.types.ClientType;

import java.util.Map;

/** Access preferences that are saved to and recovered from the session. */
public class AccessPrefsImpl implements AccessPrefs {
  private static final String KEY = "AccessPrefs.ClientType";

  private ClientType clientType;

  public ClientType getClientType() { return clientType; }
  public void setClientType(ClientType clientType) { this.clientType = clientType; }

  public void persist(Map session) {
    session.put(KEY, clientType);
  }

  /** @return false when nothing was saved */
  public boolean recover(Map session) {
    // The value is read before the key is checked, so a key saved with a null client type still
    // makes recover return true.
    clientType = (ClientType) session.get(KEY);
    return session.containsKey(KEY);
  }
}
