/*
 * Factory for WebPNs, built from a Configuration, which raises ConfigurationException when the
 * configuration is unusable, or over an engine the caller built, and for the UserContexts tied to
 * them.
 */
package com.pelvaro.wing.webpn;

import com.pelvaro.wing.Component;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.UserEnvironmentAdaptor;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;

/** Builds WebPNs and the user contexts that use them. */
public abstract class WebPNBuilder {
  public abstract WebPN createWebPN(Configuration config, StaticEnvironmentAdaptor env)
    throws ConfigurationException;
  public abstract WebPN createWebPN(Component engine, StaticEnvironmentAdaptor env);
  public abstract UserContext createInitialUserContext(WebPN webpn, UserEnvironmentAdaptor uea);
  /**
   * Rebuilds what close saved into the adaptor's session, or returns null when nothing was saved.
   */
  public abstract UserContext recoverUserContext(WebPN webpn, UserEnvironmentAdaptor uea);
  /**
   * Properties set here reach engine components built afterwards; the tests pass a parameter map
   * on to the chain's global provider this way.
   */
  public abstract void setProperty(String name, Object property);
  public abstract Object getProperty(String name);
}
