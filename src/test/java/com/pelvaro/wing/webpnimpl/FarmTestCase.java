/*
 * Base for tests that run against farm servers started within the test: farm() starts one from the
 * sample properties with per-test changes and records a config pointing at its port. webPN() then
 * builds a WebPN over every farm started so far, and user() creates a context bound to all of them
 * with one token. Configs and farms accumulate in start order, so config index i matches the i-th
 * farm() call, and every farm is stopped after each test.
 */
package com.pelvaro.wing.webpnimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.UserEnvironmentAdaptor;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.GlobalConfig;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.util.ResourceBundleFactory;
import com.pelvaro.wing.webpn.FarmBinding;
import com.pelvaro.wing.webpn.UserContext;
import com.pelvaro.wing.webpn.WebPN;
import farm.FarmStandIn;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import org.junit.After;

/** Starts farm stand-ins from the sample data and builds WebPNs and users over them. */
public abstract class FarmTestCase {
  /**
   * Subclasses also call this builder directly for what the helpers don't cover.
   */
  protected final WebPNBuilderImpl builder = new WebPNBuilderImpl();
  /**
   * Configs in farm() order; webPN() and user() read the whole list, and tests index it by
   * position.
   */
  protected final List<MPSFarmConfig> configs = new ArrayList<>();
  /**
   * Every started farm, kept so stopFarms can stop them all.
   */
  private final List<FarmStandIn> farms = new ArrayList<>();

  /** Starts a farm from the sample data with "key=value" changes ("key=" removes the key). */
  protected FarmStandIn farm(String name, String... changes) throws Exception {
    Properties data = new Properties();
    // The path is relative to the working directory, and the file is reread on each call so
    // changes made for one farm never reach another.
    try (InputStream in = new FileInputStream("stubs/farm/sample-farm.properties")) {
      data.load(in);
    }
    for (String c : changes) {
      // Every change must contain '='; the limit of 2 keeps later '=' in the value, so "a=b=c"
      // sets a to "b=c", while "a=" yields an empty value.
      String[] kv = c.split("=", 2);
      if (kv[1].isEmpty()) {
        data.remove(kv[0]);
      } else {
        data.setProperty(kv[0], kv[1]);
      }
    }
    FarmStandIn f = new FarmStandIn(data, 0);
    farms.add(f);
    // The config points at whatever port the started farm reports, on the loopback address.
    configs.add(new MPSFarmConfig(name, new ServiceAddress("127.0.0.1", f.getPort())));
    return f;
  }

  @After
  public void stopFarms() {
    // Runs after each test, including farms a test already stopped itself.
    farms.forEach(FarmStandIn::stop);
  }

  /**
   * Serves the same chain text for every resource asked for, encoded with the platform charset; a
   * null chain returns no stream, which the builder tests show leads to the default engine.
   */
  protected static StaticEnvironmentAdaptor env(final String chain) {
    return new StaticEnvironmentAdaptor() {
      public InputStream getResourceStream(String group, String name) {
        return chain == null ? null : new ByteArrayInputStream(chain.getBytes());
      }

      public ResourceBundleFactory getResourceBundleFactory(String bundle) {
        return () -> ResourceBundle.getBundle(bundle);
      }
    };
  }

  /**
   * Plain in-memory session: the same instance passed to close and recoverUserContext carries the
   * saved context between them.
   */
  protected static class Session implements UserEnvironmentAdaptor {
    final Map state = new HashMap(), cache = new HashMap();

    public Map getSessionState() { return state; }
    public Map getSessionCache() { return cache; }
  }

  /**
   * Uses every farm started so far, so call farm() first; with none, createWebPN raises
   * ConfigurationException.
   */
  protected WebPN webPN(MultiFarmAuthMode mode) throws Exception {
    return builder.createWebPN(new Configuration(configs, new GlobalConfig(mode)), env(null));
  }

  /** A user bound with token to every configured farm. */
  protected UserContext user(WebPN webpn, AccessToken token) {
    UserContext uc = builder.createInitialUserContext(webpn, new Session());
    for (MPSFarmConfig c : configs) {
      // Binds each configured farm, in list order, to the same token.
      uc.getActiveFarms().add(new FarmBinding(c.getFarmName(), token));
    }
    return uc;
  }

  /**
   * Domain credentials the sample farms accept; the launch tests pair the same user and domain
   * with a wrong password to get a refusal.
   */
  protected static AccessToken alice() {
    return new UserDomainPasswordCredentials("alice", "CORP", "secret");
  }
}
