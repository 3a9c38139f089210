/*
 * Wraps an adaptor so each getter runs under this wrapper's lock; the lock covers fetching the map
 * only, not later reads or writes on the returned map.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.wing.UserEnvironmentAdaptor;

import java.util.Map;

/** Lets several threads use one user's environment adaptor, one call at a time. */
public class SynchronizedUserEnvironmentAdaptor implements UserEnvironmentAdaptor {
  private final UserEnvironmentAdaptor env;

  public SynchronizedUserEnvironmentAdaptor(UserEnvironmentAdaptor env) {
    this.env = env;
  }

  public synchronized Map getSessionState() { return env.getSessionState(); }
  public synchronized Map getSessionCache() { return env.getSessionCache(); }
}
