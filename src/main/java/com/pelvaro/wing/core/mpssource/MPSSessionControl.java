/*
 * Behaviour object that MPSSource attaches to each farm's session-control resource; each method
 * sends one request with the user's token and no extra entry.
 */
package com.pelvaro.wing.core.mpssource;

import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.core.Context;

/** Disconnects or logs off the user's sessions at one farm. */
public class MPSSessionControl {
  public static final String BEHAVIOR = "Citrix.MPS.SessionControl";

  private final MPSSource source;

  MPSSessionControl(MPSSource source) {
    this.source = source;
  }

  /** @return whether the farm did it */
  public boolean disconnectSessions(Context context) throws SourceIOException, AccessTokenException {
    // Only a done entry of exactly "true" counts; an absent one gives false, and an error reply
    // throws through call.
    return "true".equals(source.call("Disconnect", context, null, null).getProperty("done"));
  }

  /** @return whether the farm did it */
  public boolean logoffSessions(Context context) throws SourceIOException, AccessTokenException {
    return "true".equals(source.call("Logoff", context, null, null).getProperty("done"));
  }
}
