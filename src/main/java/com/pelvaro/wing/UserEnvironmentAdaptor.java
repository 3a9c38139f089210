/*
 * Hands out the user's session state and cache maps.
 */
package com.pelvaro.wing;

import java.util.Map;

/** What the web application gives each user: the user's session state and cache. */
public interface UserEnvironmentAdaptor {
  Map getSessionState();
  Map getSessionCache();
}
