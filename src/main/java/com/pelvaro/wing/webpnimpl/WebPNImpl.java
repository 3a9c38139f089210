package com.pelvaro.wing.webpnimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.Component;
import com.pelvaro.wing.ResourceUnavailableException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Provider;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryResult;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.Source;
import com.pelvaro.wing.facadesupport.GenericResourceInfoSet;
import com.pelvaro.wing.facadesupport.Support;
import com.pelvaro.wing.types.AccessTokenValidationResult;
import com.pelvaro.wing.types.ChangePasswordResult;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.util.PerfTimer;
import com.pelvaro.wing.webpn.Filter;
import com.pelvaro.wing.webpn.MPSFarm;
import com.pelvaro.wing.webpn.ResourceInfo;
import com.pelvaro.wing.webpn.ResourceInfoSet;
import com.pelvaro.wing.webpn.SearchStatus;
import com.pelvaro.wing.webpn.WebPN;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** To create a WebPN object, use WebPNBuilderImpl in
 * com.pelvaro.wing.webpnimpl.
 */
class WebPNImpl
  implements WebPN {


  StaticEnvironmentAdaptor env = null;
  private Provider engine = null;
  private MPSFarmImpl[] farms = null;
  private Map properties = null;
  private List globalFilters = null;
  /**
   * A null mode is treated like ALL when access tokens are checked.
   */
  private MultiFarmAuthMode multiFarmAuthMode = MultiFarmAuthMode.ALL;
  /**
   * Index into farms that is always 0 here, so in PRIMARY mode the first farm is the primary one.
   */
  private int primaryFarm = 0; /* MPS farm that stores user preferences */
  
  // Cached state of the "Launch" tracing switch
  private static final boolean LAUNCH_TRACING_ENABLED = Trace.enabled("Launch");	

 /**
  * Creates a new WebPNImpl.
  * @param env Static Environment Adaptor.
  * @param engine Provider chain to query.
  * @param sources Sources, one per MPS farm.
  * @param properties Builder properties.
  */
  public WebPNImpl(StaticEnvironmentAdaptor env,
                   Provider engine,
                   Source[] sources,
                   Map properties
                  ) {
    if (env == null) {
      throw new
        IllegalArgumentException("The environment must be non-null");
    }

    if (engine == null) {
      throw new IllegalArgumentException("Engine must be non-null");
    }
    if (properties == null) {
      throw new IllegalArgumentException("properties must be non-null");
    }

    this.globalFilters = new ArrayList(2);
    this.env = env;
    this.engine = engine;
    // Null or empty sources give a zero-length farms array, so the loops and getMPSFarms never see
    // null.
    if (sources != null && sources.length != 0) {
      this.farms = new MPSFarmImpl[sources.length];
      for (int count = 0; count < sources.length; count++)
         this.farms[count] = new MPSFarmImpl(sources[count]);
    } else {
      this.farms = new MPSFarmImpl[0];
    }

    this.properties = properties;
  }

  /**
   * Returns the MPS farms that this WebPN is communicating with.
   */
  public MPSFarm[] getMPSFarms() {
    return this.farms;
  }

  /**
   * Returns the MPSFarm that matches the farm name.
   *
   * @param farmName The name of the MPS farm we are looking for.
   * @return MPSFarm The MPS farm we are looking for, or null if it doesn't exist.
   */
  public MPSFarm getMPSFarm(String farmName) {
    for (int farmnum=0; farmnum<this.farms.length; farmnum++) {
      // The comparison uses String.equals, so it is case-sensitive. If names repeat, the first
      // farm in order wins.
      if (this.farms[farmnum].getName().equals(farmName)) {
        return this.farms[farmnum];
      }
    }
    return null;
  }

  /**
   * Is this access token valid?
   * @param accessToken An AccessToken that is possibly valid, possibly not.
   * @return The combined validity of the access token across the farms.
   */
  public AccessTokenValidity checkAccessTokenWithExpiry(AccessToken accessToken) throws SourceIOException
  {
    //  Iterate over each MPS farm testing the validity of the token.
    AccessTokenValidity result = null;
    SourceIOException seen = null;
    
    // A failure returns at once in ALL or null mode, and in PRIMARY mode only from the primary
    // farm. In ANY mode it never returns early. Otherwise the first answer is kept, except that
    // under ANY a failure is replaced by a later full SUCCESS. An in-expiry success replaces a
    // result that has no warning, or merges days with one that has a warning.
    for (int farmnum=0; farmnum<this.farms.length; farmnum++) { 
      try {
        AccessTokenValidity thisTokenValidity = farms[farmnum].checkAccessTokenWithExpiry(accessToken);
        //  If any farm responds to us with FAILURE we can immediately return failure in ALL and PRIMARY mode.
        if ((!thisTokenValidity.getValidationResult().isSuccess()) &&
            (getMultiFarmAuthMode() == null ||
             (getMultiFarmAuthMode() == MultiFarmAuthMode.ALL) ||
             ((getMultiFarmAuthMode() == MultiFarmAuthMode.PRIMARY) && (farmnum == this.primaryFarm)))) {
          //  We are in non-multi-farm mode, or farmnum equals the primary farm.
          return thisTokenValidity;
        } 
      
        //  Now determine the best result from this farm by setting result to it.
        if (result == null) {
          result = thisTokenValidity;
        } else if ((!result.getValidationResult().isSuccess()) &&
                       (getMultiFarmAuthMode() == MultiFarmAuthMode.ANY) &&
                        (thisTokenValidity.getValidationResult() == AccessTokenValidationResult.SUCCESS)) {
          result = thisTokenValidity;
        } else if (thisTokenValidity.getValidationResult() == AccessTokenValidationResult.SUCCESS_IN_EXPIRY_PERIOD) {
          // The kept result object is changed in place. For example, farms reporting 5 and 2 days
          // leave 2.
          if (result.isPasswordWarningRequired()) {
            //  Take the minimum of the two positive results.
            result.setDaysUntilPasswordExpiry(Math.min(thisTokenValidity.getDaysUntilPasswordExpiry(),
                                                       result.getDaysUntilPasswordExpiry()));
          } else {
            result = thisTokenValidity;
          }
        }
      } catch (SourceIOException ex) {
        // Only the first exception is kept as the cause. Farms that did answer still decide the
        // result.
        if (seen == null)
          seen = ex;
        //  Otherwise ignore.
      }
    }
    // Result stays null when every farm threw, or when there are no farms at all. In the no-farm
    // case the cause is null.
    if (result == null)
      //  if we get here then every farm threw an exception.  Wrap the first one.
      throw new SourceIOException("No farms returned a result", seen);
    return result;
  }

  public ChangePasswordResult changePassword(AccessToken accessToken, String oldPassword, String
                                             newPassword) throws SourceIOException {
    // Attempt changing the password in order and bail as soon as one
    // farm reports a result other than NOT_SUPPORTED.
    ChangePasswordResult result = ChangePasswordResult.NOT_SUPPORTED;
    
    // Stops at the first answer other than NOT_SUPPORTED. With no farms, NOT_SUPPORTED is
    // returned. A SourceIOException from any farm ends the loop and propagates.
    for (int farmnum=0;
         ((farmnum<farms.length) && (result == ChangePasswordResult.NOT_SUPPORTED));
         ++farmnum) {
      result = farms[farmnum].changePassword(accessToken, oldPassword, newPassword);
    }

    return result;
  }

  /**
   * Add a global filter
   */
  public void addGlobalFilter(Filter filter) {
    if (filter == null) {
      throw new IllegalArgumentException("Filters must be non-null");
    }
    // Filters run in the order they were added. meetsFilter stops at the first rejection, so later
    // filters are not called for that resource.
    this.globalFilters.add(filter);
  }

  /**
   * Returns the engine.
   */
  public Component getEngine() {
    return engine;
  }


  /**
   * Make a query.
   */
  QueryResult findResources(Query query, Context context, UserContextImpl ui) 
    throws AccessTokenException, ResourceUnavailableException {
    
    		   	  				
    QueryResult result = null;
       	
    // Pass the query on to the engine
       	            
    try {
        // An engine I/O failure is rethrown as ResourceUnavailableException. It is traced only if
        // the "Launch" switch was on when the class loaded.
        result = engine.findResources(query, context);
    } catch ( SourceIOException x ) {
			if ( LAUNCH_TRACING_ENABLED ) {
				Trace.trace( this, "findResources - failed to find resources", x );
			}
    	throw new ResourceUnavailableException("Failure looking for resources", null, x);
    }
       	  
    // Apply the filter.
  
    result = filterResources(result, ui);
    return result;
  }

  /**
   * Make a query.
   */
  ResourceInfoSet findResourceInfos(Query query, Context context, UserContextImpl ui) 
    throws AccessTokenException, ResourceUnavailableException {
  	
  	  	
    QueryResult result = null;
  
    try {
        result = engine.findResources(query, context);
    } catch ( SourceIOException x ) {
			if ( LAUNCH_TRACING_ENABLED ) {
				Trace.trace( this, "findResourceInfos - failed to find resource infos", x );
			}
    	throw new ResourceUnavailableException("Failure looking for resources", null, x);
    }

    // Apply the filter.
    ResourceInfo[] allResourceInfos =
        Support.makeInfoObjects(result.getResources());

    allResourceInfos = filterResourceInfos(allResourceInfos, ui);
    return new GenericResourceInfoSet(allResourceInfos,
        Support.queryStatusToSearchStatus(result.getStatus()));
  }


  /**
   * Make a query.
   */
  ResourceInfoSet findAResourceInfo(Query query, Context context, UserContextImpl ui)
    throws AccessTokenException, ResourceUnavailableException {
    
    QueryResult result = null;
    PerfTimer.record("WebPN.findAResourceInfo");

    try {
      result = engine.findResources(query, context);
    } catch ( SourceIOException x ) {
			if ( LAUNCH_TRACING_ENABLED ) {
				Trace.trace( this, "findAResourceInfo - failed to find a resource info", x );
			}
    	throw new ResourceUnavailableException("Failure looking for a resource", null, x);
    }
    PerfTimer.record("WebPN.findAResourceInfo(Search done)");

    // Apply the filters until a match and then return it.

    Resource[] allResources = result.getResources();
    SearchStatus status = Support.queryStatusToSearchStatus(result.getStatus());
    
    // Stops at the first resource that passes every filter, so the set holds at most one entry.
    // With no filters, that is simply the first resource.
    for (int i=0; i < allResources.length; i++) {
      Resource r = allResources[i];
      ResourceInfo ni = Support.makeInfoObject(r);
      if (meetsFilter(ni, ui)) {
        return new GenericResourceInfoSet(new ResourceInfo[] { ni },
                                          status);
      }
    }
    
    // Reached only when no resource passed. The status is still returned with the empty set.
    PerfTimer.record("WebPN.findAResourceInfo(Done)");
    return new GenericResourceInfoSet(new ResourceInfo[] { },
                                      status);
  }

  StaticEnvironmentAdaptor getStaticEnvironment() {
    return env;
  }

  /**
   *  See if all the global filters would match
   */
  private boolean meetsFilter(ResourceInfo ni, UserContextImpl ui) {
    // With no filters, every resource passes.
    boolean result = true;
    Iterator iter = this.globalFilters.iterator();
    while (result && iter.hasNext()) {
      result = ((Filter) iter.next()).doFilter(ni, ui);
    }
    return result;
  }

  /**
   *  Apply the global filters to the ResourceInfos returned.
   *  @param ni Array of ResourceInfos from the engine.
   *  @return ResourceInfo[] Array of ResourceInfos that pass the filters.
   */
  private ResourceInfo[] filterResourceInfos(ResourceInfo[] ni, UserContextImpl ui) {
    List result = null;

    // With no filters the same array is returned; otherwise a new, possibly shorter array is
    // built.
    if (this.globalFilters.size() > 0) {

      result = new ArrayList (ni.length);

      for (int count = 0; count < ni.length; count++) {
        if (meetsFilter(ni[count], ui)) {
          result.add(ni[count]);
        }
      }
      return (ResourceInfo[]) result.toArray(new ResourceInfo[0]);
    } else {
      return ni;
    }
  }

  /**
   *  Apply the global filters to the Resources returned, returning a
   *  QueryResult holding the Resources that pass and the original query's status.
   *  @param qr QueryResult returned from the engine.
   *  @return QueryResult returned from WebPN.
   */
  private QueryResult filterResources(QueryResult qr, UserContextImpl ui) {
    List result = null;

    if (this.globalFilters.size() > 0) {
      Resource[] allResources = qr.getResources();
      result = new ArrayList(allResources.length);
      // Apply the filters to the resources and add the ones that pass to
      // the list to be returned.
      for (int i=0; i < allResources.length; i++) {
        Resource r = allResources[i];
        // Filters test ResourceInfo objects, so each Resource is converted just for the test. The
        // original Resource is what gets kept.
        ResourceInfo ni = Support.makeInfoObject(r);

        if (meetsFilter(ni, ui)) {
          result.add(r);
        }
      }

      return new QueryResult((Resource[]) result.toArray(new Resource[0]),
                                qr.getStatus());
    } else {
      // With no filters the engine's QueryResult is returned unchanged. Otherwise a new one
      // carries the passing resources and the original status.
      return qr;
    }
  }

  /**
   * Sets the factor for evaluating the result of a check of access token
   * validity.  The multi-farm authentication mode is used to decide the
   * coalesced result from the various farms.
   * @param multiFarmAuthMode  The multi-farm authentication mode to use.
   */
  public void setMultiFarmAuthMode(MultiFarmAuthMode multiFarmAuthMode)
  {	
    this.multiFarmAuthMode = multiFarmAuthMode;
  }

  /**
   * Returns the factor for evaluating the result of a check of access token
   * validity.  The multi-farm authentication mode is used to decide the
   * coalesced result from the various farms.
   * @return  The current multi-farm authentication mode in use.
   */
  public MultiFarmAuthMode getMultiFarmAuthMode()
  {
    return this.multiFarmAuthMode;
  }    
}
