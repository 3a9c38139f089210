/*
 * Lets callers read and change the client type the user prefers.
 */
package com.pelvaro.wing;

import com.pelvaro.wing.types.ClientType;

/** The user's access preferences. */
public interface AccessPrefs {
  ClientType getClientType();
  void setClientType(ClientType clientType);
}
