package com.pelvaro.wing.webpnimpl;

import com.pelvaro.wing.Component;
import com.pelvaro.wing.ComponentGraphWalker;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.UserEnvironmentAdaptor;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.core.Provider;
import com.pelvaro.wing.core.Source;
import com.pelvaro.wing.facadesupport.ProviderChainBuilder;
import com.pelvaro.wing.facadesupport.Support;
import com.pelvaro.wing.platform.Platform;
import com.pelvaro.wing.util.LocalizableString;
import com.pelvaro.wing.webpn.UserContext;
import com.pelvaro.wing.webpn.WebPN;
import com.pelvaro.wing.webpn.WebPNBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RI implementation of WebPNBuilder.
 */
public class WebPNBuilderImpl extends WebPNBuilder {
	
  /**
   * This same map instance is passed to every WebPNImpl and UserContextImpl this builder creates.
   * WebPNImpl keeps the reference, so a later setProperty is visible to WebPN objects already
   * built.
   */
  private Map properties = new HashMap(10);
  
  private static final String RESBUNDLE = "webpnimpl_strings";
  
  private static final String STR_MSGKEY_NO_FARMS_CONFIGURED =
  	"WebPNBuilder.Config.Log.NoFarms";
  
  private static final String STR_MSGKEY_CONFIG_PARSE_ERROR =
  	"WebPNBuilder.Config.Log.ConfigParseError";

  private static final String STR_MSGKEY_SYSTEM_ERROR =
  	"WebPNBuilder.Config.Log.SystemError";
  
  /**
   * Creates a new WebPNBuilderImpl.
   */
  public WebPNBuilderImpl() {
  }

  /** Construct a WebPNImpl object.
   * Creates the entire provider/consumer chain based
   * on the given Configuration object.
   *
   * <p>A valid Configuration object must have at least one MPS farm
   * configured.  If no farms are configured, this method will throw
   * a ConfigurationException.</p>
   *
   * @param config    MPS farms config
   * @param env       static environment adaptor
   */
  public WebPN createWebPN(Configuration config, StaticEnvironmentAdaptor env)
    throws ConfigurationException {

    if (config == null) {
      throw new IllegalArgumentException("Configuration must be non-null");
    }
    
    if (env == null) {
      throw new IllegalArgumentException("Environment Adaptor must be non-null");
    }

    // Checked before anything is built, so a configuration with no farms fails early with a
    // localized message.
    if (config.getMPSFarmConfigs().size() < 1) {
      throw new ConfigurationException(new LocalizableString(
        env.getResourceBundleFactory(RESBUNDLE),
        STR_MSGKEY_NO_FARMS_CONFIGURED));
    }
      
    // Each factory parameter map is null when its property was never set, and it is passed on as
    // is.
    Support.BuildEngineRetVal buildResult =
        Support.buildEngine(
          config, 
          env, 
          getProviderChainBuilder(env),
          getAggregatorFactoryParams(), 
          getMPSSourceFactoryParams(), 
          getGlobalFactoryParams()
        );

    Provider engine = buildResult.engine;
    Source[] mps  = buildResult.sources;

    // The multi-farm mode is set right after construction. Until then the WebPNImpl uses its
    // default of ALL.
    WebPNImpl webpn = new WebPNImpl(env, engine, mps, this.properties);

    // Pass on the multi farm authentication mode from the passed config.
    webpn.setMultiFarmAuthMode(config.getGlobalConfig().getMultiFarmAuthenticationMode());

    return webpn;
  }
  
  /**
   * Reads the chain description from the environment's "Config" resources. If that is unavailable,
   * it falls back to the default shipped on the class path.
   */
  private ProviderChainBuilder getProviderChainBuilder(StaticEnvironmentAdaptor env)
    throws ConfigurationException {
    InputStream in = null;

    // An IOException here is treated like a missing resource, so the class-path default is used
    // instead.
    try {
      in = env.getResourceStream("Config", "/WINGProviderChainConfig.xml");
    } catch (IOException iox) { }

    // Fall back to the default chain configuration shipped with the class.
    if (in == null)
      in = Platform.getClassResourceStream(WebPNBuilderImpl.class, "/DefaultWINGProviderChainConfig.xml");


    // A parse failure becomes a ConfigurationException. Its system-error message wraps the
    // localized parse-error text and the IOException's own message.
    try {
      return new ProviderChainBuilder(in);
    } catch (IOException iox) {
      LocalizableString errorMsg = new LocalizableString(env.getResourceBundleFactory(RESBUNDLE),
                                                         STR_MSGKEY_SYSTEM_ERROR,
                                                         new Object[]{
                                                           new LocalizableString(env.getResourceBundleFactory(RESBUNDLE),
                                                                                 STR_MSGKEY_CONFIG_PARSE_ERROR),
                                                           iox.getLocalizedMessage()
                                                         });

      throw new ConfigurationException(errorMsg);        
    }
  }

  /** Create a WebPNImpl object.
   * This method creates the WebPN object and sets it up to talk to the
   * given provider/consumer chain.  The user is responsible
   * building the chain.
   *
   * @param engine    provider/consumer chain
   * @param env       static environment adaptor
   */
  public WebPN createWebPN(Component engine, StaticEnvironmentAdaptor env) {
    if (engine == null) {
      throw new IllegalArgumentException("engine must be non-null");
    }
    // Required because the engine is cast to Provider below.
    if (!(engine instanceof Provider)) {
      throw new IllegalArgumentException("engine must be a provider");
    }

    if (env == null) {
      throw new IllegalArgumentException("env must be non-null");
    }
    
    // There is no build result on this path, so the farms are found by walking the caller's
    // component graph.
    Source[] mps = findSources(engine);

    return new WebPNImpl(env, (Provider)engine, mps, properties);
  }



  /**
   * Create the initial UserContext.
   */
  public UserContext createInitialUserContext(WebPN webpn, UserEnvironmentAdaptor uea) {
    if (webpn == null) {
      throw new IllegalArgumentException("webpn must be non-null");
    }

    if (uea == null) {
      throw new IllegalArgumentException("adaptor must be non-null");
    }
    // The cast assumes the WebPN came from this builder. Any other implementation throws
    // ClassCastException.
    WebPNImpl webpnImpl = (WebPNImpl)webpn;

    return new UserContextImpl(webpnImpl, uea, properties);
  }




  /** Recover a previously saved UserContext.
   *
   * @return the recovered UserContext, or null if its state could not
   *         be recovered.
   */
  public UserContext recoverUserContext(WebPN webpn, UserEnvironmentAdaptor uea) {
    if (webpn == null) {
      throw new IllegalArgumentException("webpn must be non-null");
    }
    if (uea == null) {
      throw new IllegalArgumentException("adaptor must be non-null");
    }

    WebPNImpl webpnImpl = (WebPNImpl)webpn;

    UserContextImpl ui = new UserContextImpl(webpnImpl, uea, properties);
    // On failure the half-built context is dropped and null is returned. The caller then needs to
    // create an initial context instead.
    if (!ui.tryToRecoverState()) { // did not work
      return null;
    }
    return ui;
  }



  /**
   * Sets a property of this class.  	Subclasses may add support for
   * additional properties.
   *
   * <p>The following properties are defined in this class.  Subclasses
   * should document additional properties.
   * <table>
   * <tr>
   * <td>Name</td><td>Description</td>
   * </tr>
   * <tr>
   * <td>Citrix.AggregatorFactoryParams</td><td>Property map passed to the aggregation factory</td>
   * </tr>
   * <tr>
   * <td>Citrix.MPSSourceFactoryParams</td><td>Property map passed to the MPS source factory</td>
   * </tr>
   * <tr>
   * <td>Citrix.GlobalFactoryParams</td><td>Property map passed to the global provider or consumer factory</td>
   * </tr>
   * </table>
   * </p>
   */
  public void setProperty(String name, Object property) {
    properties.put(name, property);
  }

  /**
   * Queries the properties of this class.
   *
   * @return the value of the named property or null
   * @see #setProperty(java.lang.String, Object)
   */
  public Object getProperty(String name) {
    return properties.get(name);
  }

  /**
   * This method returns the parameter map which will be passed to the 
   * MPSSourceFactory.
   */
  private Map getMPSSourceFactoryParams() {
    // Null when the property is unset. A value that is not a Map throws ClassCastException.
    return (Map)getProperty("Citrix.MPSSourceFactoryParams");
  }

  /**
   * This method returns the parameter map which will be passed to the
   * aggregation engine.
   */
  private Map getAggregatorFactoryParams() {
    return (Map)getProperty("Citrix.AggregatorFactoryParams");
  }

  /**
   * This method returns the parameter map which will be passed to the
   * global engine (either provider or consumer).
   */
  private Map getGlobalFactoryParams() {
    return (Map)getProperty("Citrix.GlobalFactoryParams");
  }

  /**
   * This method returns the Sources of a WING component graph.
   * 
   */
  private static Source[] findSources(Component rootComponent) {
    FindSourcesVisitor visitor = new FindSourcesVisitor();

    ComponentGraphWalker walker = new ComponentGraphWalker(rootComponent);
    walker.walk(visitor);

    return visitor.getResult();
  }

  /**
   * Visitor implementation for finding WING Sources in a component graph.
   */
  private final static class FindSourcesVisitor implements ComponentGraphWalker.Visitor {
    
    public FindSourcesVisitor() {
    }
    
    private List result = new ArrayList();

    /**
     * Returns true for every component, Source or not. Sources are collected in the order they are
     * visited.
     */
    public boolean visit(Component c) {
      if (c instanceof Source) {
        result.add(c);
      }

      return true;
    }

    /**
     * Builds a new array on each call. It is empty when the graph holds no Source.
     */
    public Source[] getResult() {
      Source[] sources = new Source[result.size()];
      result.toArray(sources);
      return sources;
    }
  }
}
