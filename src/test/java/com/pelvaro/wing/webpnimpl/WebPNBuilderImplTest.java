/*
 * Tests how the builder assembles a WebPN: from a Configuration over the default engine or over an
 * XML chain the environment supplies, and over an engine the caller built. Error messages are
 * compared against the localized strings, so rewording them doesn't break the tests. Farms are
 * started before each successful build, since with none configured the build fails.
 */
package com.pelvaro.wing.webpnimpl;

import static org.junit.Assert.*;

import com.pelvaro.wing.Component;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.config.GlobalConfig;
import com.pelvaro.wing.core.Aggregator;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Provider;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryResult;
import com.pelvaro.wing.core.Source;
import com.pelvaro.wing.core.mpssource.MPSSource;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.webpn.WebPN;
import java.util.Collections;
import java.util.Map;
import java.util.ResourceBundle;
import org.junit.Test;

public class WebPNBuilderImplTest extends FarmTestCase {
  private static final ResourceBundle STRINGS = ResourceBundle.getBundle("webpnimpl_strings");

  /** A global provider named by the environment's chain; it passes queries on. */
  public static class Global implements Provider {
    final Provider engine;
    final Map params;

    /**
     * The builder constructs it from the chain with the engine below it and the params property,
     * which the test checks by identity.
     */
    public Global(Provider engine, Map params) {
      this.engine = engine;
      this.params = params;
    }

    public Component[] getChildren() { return new Component[] {engine}; }

    public QueryResult findResources(Query q, Context c) throws com.pelvaro.wing.SourceIOException,
        com.pelvaro.wing.AccessTokenException {
      return engine.findResources(q, c);
    }
  }

  /**
   * ANY mode, which the default-chain test checks is carried into the WebPN.
   */
  private Configuration config() {
    return new Configuration(configs, new GlobalConfig(MultiFarmAuthMode.ANY));
  }

  @Test
  public void noFarmsOrABadChainGiveLocalizedErrors() throws Exception {
    // With no farm started the config is empty and the build fails with the NoFarms message.
    try {
      builder.createWebPN(config(), env(null));
      fail();
    } catch (ConfigurationException e) {
      assertEquals(STRINGS.getString("WebPNBuilder.Config.Log.NoFarms"), e.getMessage());
    }
    farm("A");
    // A bare opening tag and a chain holding just a source both fail as parse errors whose message
    // starts with the localized prefix.
    for (String chain : new String[] {"<chain>", "<chain><source class=\"" + MPSSource.class.getName() + "\"/></chain>"}) {
      try {
        builder.createWebPN(config(), env(chain));
        fail();
      } catch (ConfigurationException e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith(STRINGS.getString("WebPNBuilder.Config.Log.ConfigParseError")));
      }
    }
  }

  @Test
  public void buildsFromTheDefaultOrTheEnvironmentsChain() throws Exception {
    farm("A");
    farm("B");
    // No chain from the environment means the default engine, an Aggregator, with farms in start
    // order.
    WebPN webpn = builder.createWebPN(config(), env(null));
    assertTrue(webpn.getEngine() instanceof Aggregator);
    assertEquals(MultiFarmAuthMode.ANY, webpn.getMultiFarmAuthMode());
    assertEquals(2, webpn.getMPSFarms().length);
    assertEquals("B", webpn.getMPSFarm("B").getName());
    assertNull(webpn.getMPSFarm("C"));

    Map params = Collections.singletonMap("Timeout", "5000");
    // Set before the build so the chain's global provider receives this exact map.
    builder.setProperty("Citrix.GlobalFactoryParams", params);
    // Source, then aggregator, then global: the global ends up as the engine and wraps the rest.
    String chain = "<chain><source class=\"" + MPSSource.class.getName() + "\"/><aggregator class=\""
      + Aggregator.class.getName() + "\"/><global class=\"" + Global.class.getName() + "\"/></chain>";
    webpn = builder.createWebPN(config(), env(chain));
    assertSame(params, ((Global) webpn.getEngine()).params);
    // Token checks still reach farm A through the custom chain.
    assertEquals(AccessTokenValidationResult.SUCCESS,
                 webpn.getMPSFarm("A").checkAccessTokenWithExpiry(alice()).getValidationResult());
  }

  @Test
  public void findsTheFarmsOfACallersEngine() throws Exception {
    farm("A");
    farm("B");
    // The caller's own engine: the builder finds its farms from the MPSSources, in array order.
    Source[] sources = {new MPSSource(configs.get(0), null), new MPSSource(configs.get(1), null)};
    WebPN webpn = builder.createWebPN(new Aggregator(sources, null), env(null));
    assertEquals("A", webpn.getMPSFarms()[0].getName());
    assertEquals(AccessTokenValidationResult.SUCCESS,
                 webpn.getMPSFarm("B").checkAccessTokenWithExpiry(alice()).getValidationResult());
    try {
      // An engine with no farm sources is rejected with IllegalArgumentException.
      builder.createWebPN(() -> new Component[0], env(null));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
