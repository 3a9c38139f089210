/*
 * Acts as one user's session facade. It holds that user's active farm bindings, access
 * preferences, client device details and access conditions, and it sends folder, resource,
 * document-player and session queries through the owning WebPNImpl together with a context built
 * over that same state. A launch looks up a resource by id and hands the work to the resource's
 * launch behavior; the result can then be turned into ICA, RAD or RDP client parameters. close
 * stores the state in the environment's session state so that tryToRecoverState can reload it
 * later. Whether desktops and apps are available is worked out on first request and kept in
 * instance fields.
 */
package com.pelvaro.wing.webpnimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.GuestToken;
import com.pelvaro.authentication.tokens.MPSAuthTicket;
import com.pelvaro.authentication.tokens.UPNCredentials;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.authentication.tokens.WindowsToken;
import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.AccessPrefs;
import com.pelvaro.wing.AccessTokenException;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.AppLaunchParams;
import com.pelvaro.wing.ClientParams;
import com.pelvaro.wing.CommonAppLaunchInfo;
import com.pelvaro.wing.DeviceInfo;
import com.pelvaro.wing.ICAFile;
import com.pelvaro.wing.LaunchConversionException;
import com.pelvaro.wing.NoSuchResourceException;
import com.pelvaro.wing.RADFile;
import com.pelvaro.wing.ResourceUnavailableException;
import com.pelvaro.wing.ResourceUseException;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.UnsupportedResourceOperationException;
import com.pelvaro.wing.UserEnvironmentAdaptor;
import com.pelvaro.wing.core.CacheType;
import com.pelvaro.wing.core.Context;
import com.pelvaro.wing.core.Query;
import com.pelvaro.wing.core.QueryResult;
import com.pelvaro.wing.core.Resource;
import com.pelvaro.wing.core.ftaprovider.FTAProvider;
import com.pelvaro.wing.core.mpssource.MPSLaunch;
import com.pelvaro.wing.core.mpssource.MPSSessionControl;
import com.pelvaro.wing.facadesupport.AccessPrefsImpl;
import com.pelvaro.wing.facadesupport.AccessPrefsReadOnlyWrapper;
import com.pelvaro.wing.facadesupport.DeviceInfoImpl;
import com.pelvaro.wing.facadesupport.DeviceInfoReadOnlyWrapper;
import com.pelvaro.wing.facadesupport.GenericResourceInfoSet;
import com.pelvaro.wing.facadesupport.Support;
import com.pelvaro.wing.facadesupport.SynchronizedUserEnvironmentAdaptor;
import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.wing.types.AppAccessMethod;
import com.pelvaro.wing.types.AppDisplaySize;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.BandwidthProfile;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.FolderResourceTypeFlags;
import com.pelvaro.wing.types.KeyPassthroughOption;
import com.pelvaro.wing.types.LaunchConversionErrorType;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.types.ServiceLocation;
import com.pelvaro.wing.util.FolderPath;
import com.pelvaro.wing.util.PerfLog;
import com.pelvaro.wing.util.PerfTimer;
import com.pelvaro.wing.util.Strings;
import com.pelvaro.wing.webpn.ApplicationInfo;
import com.pelvaro.wing.webpn.ApplicationInfoSet;
import com.pelvaro.wing.webpn.DocumentInfo;
import com.pelvaro.wing.webpn.FarmBinding;
import com.pelvaro.wing.webpn.FolderContentInfo;
import com.pelvaro.wing.webpn.FolderInfo;
import com.pelvaro.wing.webpn.ResourceInfo;
import com.pelvaro.wing.webpn.ResourceInfoSet;
import com.pelvaro.wing.webpn.SearchStatus;
import com.pelvaro.wing.webpn.SessionInfo;
import com.pelvaro.wing.webpn.SessionInfoSet;
import com.pelvaro.wing.webpn.UserContext;
import com.pelvaro.wing.webpn.WebPN;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every query goes to webPNImpl with coreContext and this instance, so the farm bindings and
 * preferences held here shape every search and launch.
 */
final class UserContextImpl implements UserContext {
    
    private WebPNImpl webPNImpl;
    
    private UserEnvironmentAdaptor userEnv;
    
    private Map properties = null;
    /**
     * Prefs, farms and device are built by field initializers, so they already exist when the
     * constructor hands them to ContextImpl.
     */
    private AccessPrefsImpl accessPrefs = new AccessPrefsImpl();
    /**
     * This same set object is passed to ContextImpl, so bindings added through getActiveFarms are
     * what ContextImpl.getAccessToken searches.
     */
    private Set activeFarms = new HashSet();
    private DeviceInfoImpl clientDevice = new DeviceInfoImpl();
    private ContextImpl coreContext = null;
    
    /**
     * Read once when the class is loaded; turning on the "Launch" trace later does not enable the
     * tracing in this class.
     */
    private static final boolean LAUNCH_TRACING_ENABLED = Trace.enabled("Launch");
    
    /**
     * Filled in only by initAvailableResourceTypes. Once availableResourceTypesChecked is true, no
     * method shown here clears these flags.
     */
    private boolean desktopsAvailable = false;
    private boolean appsAvailable = false;
    private boolean availableResourceTypesChecked = false;
    
    /**
     * Bit flags ORed together into the RDP "AdvancedSettings2.PerformanceFlags" value by bandwidth
     * profile in convertToRDPClientParams.
     */
    private static final int TS_PERF_DISABLE_NOTHING           = 0x00;
    private static final int TS_PERF_DISABLE_WALLPAPER         = 0x01;
    private static final int TS_PERF_DISABLE_FULLWINDOWDRAG    = 0x02;
    private static final int TS_PERF_DISABLE_MENUANIMATIONS    = 0x04;
    private static final int TS_PERF_DISABLE_THEMING           = 0x08;
    private static final int TS_PERF_DISABLE_CURSOR_SHADOW     = 0x20;
    private static final int TS_PERF_DISABLE_CURSORSETTINGS    = 0x40;

    /**
     * Values written as "SecuredSettings2.AudioRedirectionMode" by convertToRDPClientParams.
     */
    private static final int RDP_AUDIO_CLIENT   = 0;
    private static final int RDP_AUDIO_SERVER   = 1;
    private static final int RDP_AUDIO_DISABLED = 2;
    
    /**
     * All three arguments are required and rejected with IllegalArgumentException when null.
     * coreContext is created last because it captures the field objects already set up by the
     * initializers.
     */
    public UserContextImpl(WebPNImpl webPNImpl, UserEnvironmentAdaptor userEnv, Map properties) {
        if (webPNImpl == null) throw new IllegalArgumentException("webPNImpl must be non-null");
        if (userEnv == null) throw new IllegalArgumentException("userEnv must be non-null");
        if (properties == null) throw new IllegalArgumentException("properties must be non-null");
        
        this.webPNImpl = webPNImpl;
        this.userEnv = userEnv;
        this.properties = properties;
        
        coreContext = new ContextImpl(activeFarms, clientDevice, accessPrefs, userEnv);
    }
    
    public WebPN getWebPN() {
        return webPNImpl;
    }
    
    public UserEnvironmentAdaptor getEnvironmentAdaptor() {
        return userEnv;
    }
    
    public AccessPrefs getAccessPrefs() {
        return accessPrefs;
    }
    
    /**
     * Returns the live set, not a copy, so callers add or remove FarmBinding entries directly and
     * coreContext sees the change at once.
     */
    public Set getActiveFarms() {
        return activeFarms;
    }
    
    /**
     * Linear scan returning the first binding whose farm name matches by Strings.equals, or null
     * when none matches.
     */
    public FarmBinding getActiveFarm(String farmName) {
        FarmBinding rv = null;
        Iterator i = activeFarms.iterator();
        while (i.hasNext()) {
            FarmBinding cur = (FarmBinding) i.next();
            if (Strings.equals(farmName, cur.getFarmName())) {
                rv = cur;
                break;
            }
        }
        
        return rv;
    }
    
    public DeviceInfo getClientDevice() {
        return clientDevice;
    }
    
    /**
     * Access conditions are held only inside coreContext; this class keeps no copy of its own.
     */
    public AccessConditions getAccessConditions() {
        return coreContext.getAccessConditions();
    }
    
    public void setAccessConditions(AccessConditions c) {
        coreContext.setAccessConditions(c);
    }
       
    /**
     * The session-state keys "ActiveFarms" and "AccessConditions" must match the ones
     * tryToRecoverState reads. Prefs and device info persist themselves into the same map.
     */
    public void close() {
        userEnv.getSessionState().put("ActiveFarms", activeFarms);
        userEnv.getSessionState().put("AccessConditions", coreContext.getAccessConditions());
        accessPrefs.persist(userEnv.getSessionState());
        clientDevice.persist(userEnv.getSessionState());
    }
    
    /**
     * A null flags value is passed straight to the query builder, so any filtering for that case
     * is decided there.
     */
    public FolderContentInfo findFolderContent(String folder)
    throws AccessTokenException, ResourceUnavailableException {
        return findFolderContent(folder, null);
    }     

    /**
     * Confirms the folder exists first, then queries its contents. It returns null when the folder
     * is absent and the search status is OK, and throws when absence cannot be confirmed. Timing
     * is logged only when launch tracing is on.
     */
    public FolderContentInfo findFolderContent(String folder, FolderResourceTypeFlags flags)
    throws AccessTokenException, ResourceUnavailableException {
        PerfLog perfLog = null;
        try {
            if (LAUNCH_TRACING_ENABLED) {
                perfLog = PerfTimer.startLog("UserContext.findFolderContent");
            }
            
            FolderContentInfoImpl rv = null;
            
            // The normalized path is used for both the folder lookup and the contents query, so
            // the two agree on the folder even if the caller's spelling varies.
            String normalizedFolder = FolderPath.normalize(folder);
            
            ResourceInfoSet folderSet = getFolderInfo(normalizedFolder);
            
            // An empty result with a non-OK status means some sources failed, so a missing folder
            // cannot be told apart from an unreachable one.
            if (folderSet.getResources().length == 0 && folderSet.getStatus() != SearchStatus.OK) {
                throw new ResourceUnavailableException("Unable to confirm existance (or not) of folder: "+folder, null);
            }            
            PerfTimer.record("UserContext.findFolderContent(Found folder)");
            if (folderSet.getResources().length > 0) {
                // getFolderInfo allows at most one result and empties the set when that result is
                // not a FolderInfo, so this cast holds.
                FolderInfo thisFolder = (FolderInfo) folderSet.getResources()[0];
                Query query = Support.buildFolderContentQuery(normalizedFolder, flags);
                ResourceInfoSet resources = webPNImpl.findResourceInfos(query, coreContext, this);
                rv = new FolderContentInfoImpl(thisFolder, resources.getResources(), resources.getStatus());
            }
            PerfTimer.record("UserContext.findFolderContent(Found contents)");            
            return rv;
        } finally {
            // The inner finally closes the log even if tracing throws. Any elapsed value above
            // 1000L is marked with the "SLOW" prefix.
            if (perfLog != null) {
                try {
                    if (perfLog.elapsed() > 1000L) {
                        Trace.trace(this, "SLOW "+perfLog.toString());
                    } else {
                        Trace.trace(this, perfLog.toString());
                    }
                } finally {
                    perfLog.close();
                }
            }
        }
    }
    
    /**
     * Only names whose extracted extension is non-null and starts with "." are accepted. Anything
     * else throws IllegalArgumentException before any query is made.
     */
    public ApplicationInfoSet findDocumentPlayersByExt(String fileName)
    throws AccessTokenException, ResourceUnavailableException  {
        String ext = FTAProvider.getFileExtension(fileName);
        
        if ((ext == null) || (!ext.startsWith("."))) {
            throw new IllegalArgumentException("You must supply a valid file extension");
        }
        
        Query q = FTAProvider.constructPlayerQuery(ext);
        
        QueryResult res = webPNImpl.findResources(q, coreContext, this);
        Resource[] resources = res.getResources();
        
        // Make sure the "best" one comes first...
        
        int bestPlayerIndex = FTAProvider.findBestPlayer(resources, ext);
        // Swaps the best player into slot 0 and leaves every other entry where it was. For
        // example, with best index 3, entries 0 and 3 trade places. An index of 0 or below leaves
        // the array untouched. The swap changes the array returned by getResources in place.
        if (bestPlayerIndex > 0) {
            Resource temp = resources[0];
            resources[0] = resources[bestPlayerIndex];
            resources[bestPlayerIndex] = temp;
        }
               
        ResourceInfo[] infos = Support.makeInfoObjects(resources); 
        
        // we /know/ these are apps..
        ApplicationInfo[] apps = new ApplicationInfo[infos.length];
        for (int ii = 0; ii < infos.length; ii++) {
            apps[ii] = (ApplicationInfo) infos[ii];
        }
        
        return new GenericResourceInfoSet(apps, Support.queryStatusToSearchStatus(res.getStatus()));
    }

    /**
     * Three outcomes: the first match is returned; null is returned when nothing matched and the
     * status is OK; ResourceUnavailableException is thrown when nothing matched because of a
     * partial failure.
     */
    public ResourceInfo findResourceInfo(String resourceId)
    throws AccessTokenException, ResourceUnavailableException {
        Query query = Support.buildResourceIdQuery(resourceId);
        ResourceInfo rv = null;
        ResourceInfoSet rs = webPNImpl.findAResourceInfo(query, coreContext, this);
        if (rs.getResources().length == 0) {
            if (rs.getStatus() == SearchStatus.OK) {
                rv = null; // Not found
            } else {
                throw new ResourceUnavailableException("Partial query failure, unable to find resource", resourceId);
            }
        } else {
            rv = rs.getResources()[0];
        }
        return rv;
    }
    
    public ResourceInfoSet findAllVisibleResources()
    throws AccessTokenException, ResourceUnavailableException {
        Query query = Support.buildAllVisibleResourcesQuery();
        return webPNImpl.findResourceInfos(query, coreContext, this);
    }
    
    /**
     * Only client types whose access method is REMOTE are allowed, and a null type is refused too.
     * The result is cast to AppLaunchInfo because this overload promises that type.
     */
    public AppLaunchInfo launchApp(String resourceId)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException {
    	ClientType clientType = getAccessPrefs().getClientType();

    	if (clientType == null || clientType.getAppAccessMethod() != AppAccessMethod.REMOTE) {
    		throw new UnsupportedOperationException("ClientType " + clientType
    				                + " is not supported.");
    	}
    	
    	return (AppLaunchInfo) launchApp(resourceId, new AppLaunchParams(clientType));   	
    }
    
    /**
     * Both the params and their launch client type are required. The resource must exist, and its
     * enabled attribute, which defaults to true when absent, must be true. It must also carry a
     * launch behavior. I/O failures during the launch are reported as ResourceUnavailableException
     * with the original as cause.
     */
    public CommonAppLaunchInfo launchApp(String resourceId, AppLaunchParams appLaunchParams)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException {
        if (null == appLaunchParams) {
            throw new IllegalArgumentException("appLaunchParams cannot be null");
        }

        if (null == appLaunchParams.getLaunchClientType()) {
            throw new IllegalArgumentException("appLaunchParams.launchClientType cannot be null");
        }

        Query query = Support.buildResourceIdQuery(resourceId);
    	QueryResult res = webPNImpl.findResources(query, coreContext, this);
    	Resource[] resources = res.getResources();
    	
    	if (resources.length == 0 || !resources[0].getBooleanAttribute("Citrix.Enabled", true)) {
    		throw new NoSuchResourceException("Unable to launch missing resource", resourceId);
    	}
    	
    	MPSLaunch mpsLaunchBehavior = (MPSLaunch) resources[0].getBehavior("Citrix.MPS.Launch");
    	
    	if (mpsLaunchBehavior == null) {
    		throw new UnsupportedResourceOperationException("Resource does not have launch behavior", resourceId);
    	}
    	
    	// The hints map starts empty and is passed through to the launch behavior.
    	Map hints = new HashMap(5);
		try {
			return mpsLaunchBehavior.launch(hints, coreContext, appLaunchParams);
		} catch (SourceIOException e) {
			if (LAUNCH_TRACING_ENABLED) {
				Trace.trace(this, "launchApp - failed to launch app", e);
			}
			throw new ResourceUnavailableException(resourceId + " is not available",
							resourceId, e);
		}
    }

    /**
     * Launches the document's resource as an app, then sets the file location as its command line,
     * so each launch failure rule of launchApp(String) applies here too.
     */
    public AppLaunchInfo launchDoc(String documentId, String fileLocation)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException {

        AppLaunchInfo appLaunchInfo = launchApp(documentId);

        appLaunchInfo.setCommandLine(fileLocation);

        return appLaunchInfo;
    }

    public CommonAppLaunchInfo launchDoc(String documentId, String fileLocation, AppLaunchParams appLaunchParams)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException {

        CommonAppLaunchInfo appLaunchInfo = launchApp(documentId, appLaunchParams);

        appLaunchInfo.setCommandLine(fileLocation);

        return appLaunchInfo;
    }
 
    public ICAFile convertToICAFile(AppLaunchInfo appLaunchInfo, ICAFile baseIcaFile, ICAFile mergeIcaFile) {
        return Support.convertToICAFile(appLaunchInfo, baseIcaFile, mergeIcaFile);
    }

    public RADFile convertToRADFile(StreamedAppLaunchInfo appLaunchInfo) {
        return Support.convertToRADFile(appLaunchInfo);
    }

    /**
     * Builds RDP client settings from a launch result, starting from a copy of baseClientParams or
     * from empty params when none is given. It throws LaunchConversionException when the server
     * route or access token cannot be expressed for the RDP client.
     */
    public ClientParams convertToRDPClientParams(AppLaunchInfo appLaunchInfo, ClientParams baseClientParams)
            throws LaunchConversionException {

        // Create a clean configuration
        ClientParams clientParams;
        if (baseClientParams == null) {
            clientParams = new ClientParams();
        } else {
            clientParams = new ClientParams(baseClientParams);
        }

        // Server
        ServiceLocation slocaddr = appLaunchInfo.getServerAddress();
        // Only a direct ServiceAddress gives a host the RDP client can dial. Any other
        // ServiceLocation is rejected as an unsupported connection route.
        if (slocaddr instanceof ServiceAddress) {
            clientParams.setStringParam("Server", ((ServiceAddress) slocaddr).getHost());
        } else {
            throw new LaunchConversionException("RDP client unable to connect through Secure Gateway", LaunchConversionErrorType.UNSUPPORTED_CONNECTION_ROUTE);
        }

        // Credentials
        AccessToken accessToken = appLaunchInfo.getAccessToken();
        // Each accepted token type sets Username, Domain and ClearTextPassword from its own
        // fields. A guest token gets fixed anonymous values, and a UPN is written with an empty
        // domain because the UPN form already names the user's domain.
        if (accessToken instanceof MPSAuthTicket) {
            MPSAuthTicket at = (MPSAuthTicket) accessToken;
            clientParams.setStringParam("Domain", at.getTicketDomain());
            clientParams.setStringParam("Username", at.getTicketUser());
            clientParams.setStringParam("AdvancedSettings2.ClearTextPassword", at.getTicketPassword());
        } else if (accessToken instanceof GuestToken) {
            clientParams.setStringParam("Domain", "Anonymous");
            clientParams.setStringParam("Username", "Client");
            clientParams.setStringParam("AdvancedSettings2.ClearTextPassword", "Anon");
        } else if (accessToken instanceof UPNCredentials) {
            UPNCredentials at = (UPNCredentials) accessToken;
            clientParams.setStringParam("Username", at.getUPN());
            clientParams.setStringParam("Domain", "");
            clientParams.setStringParam("AdvancedSettings2.ClearTextPassword", at.getPassword());
        } else if (accessToken instanceof UserDomainPasswordCredentials) {
            UserDomainPasswordCredentials at = (UserDomainPasswordCredentials) accessToken;
            clientParams.setStringParam("Username", at.getUser());
            clientParams.setStringParam("Domain", at.getDomain());
            clientParams.setStringParam("AdvancedSettings2.ClearTextPassword", at.getPassword());
        } else if (accessToken instanceof WindowsToken) {
            // A Windows token supplies no password here, so it is accepted only for smart-card
            // logon without passthrough. In that case the client redirects smart cards and no
            // credentials are written.
            if (appLaunchInfo.getUseSmartCardAuth() && !appLaunchInfo.getUsePassthroughAuth()) {
                clientParams.setLiteralParam("AdvancedSettings2.RedirectSmartCards", "true");
            } else {
                throw new LaunchConversionException("Unsupported access token", LaunchConversionErrorType.UNSUPPORTED_ACCESS_TOKEN);
            }
        } else {
            throw new LaunchConversionException("Unsupported access token", LaunchConversionErrorType.UNSUPPORTED_ACCESS_TOKEN);
        }

        // Display size
        AppDisplaySize displaySize;
        // Seamless launches size the window from the published display size; other launches use
        // the requested one. Both are turned into pixels against the client device's screen size.
        if (appLaunchInfo.getSeamless()) {
            displaySize = appLaunchInfo.getPublishedDisplaySize();
        } else {
            displaySize = appLaunchInfo.getDisplaySize();
        }
        clientParams.setLiteralParam("DesktopWidth", Long.toString(displaySize.calcPixelWidth(getClientDevice().getDisplayWidth())));
        clientParams.setLiteralParam("DesktopHeight", Long.toString(displaySize.calcPixelHeight(getClientDevice().getDisplayHeight())));

        // Color depth
        clientParams.setLiteralParam("ColorDepth", Integer.toString(appLaunchInfo.getColorDepth().toRDP()));

        // Full screen
        clientParams.setLiteralParam("FullScreen", appLaunchInfo.getDisplaySize().isFullScreen() ? "true" : "false");

        // Port
        int port = ((ServiceAddress) appLaunchInfo.getServerAddress()).getPort();
        if (port != 0) {
            clientParams.setLiteralParam("AdvancedSettings2.RDPPort", Integer.toString(port));
        }
        
        // Drive mapping
        clientParams.setLiteralParam("AdvancedSettings2.RedirectDrives", "true");

        // Printing
        if (appLaunchInfo.getClientPrintingEnabled() != null) {
            clientParams.setLiteralParam("AdvancedSettings2.RedirectPrinters", appLaunchInfo.getClientPrintingEnabled().booleanValue() ? "true" : "false");
        }

        // COM mapping
        if (appLaunchInfo.getCOMPortMappingEnabled() != null) {
            clientParams.setLiteralParam("AdvancedSettings2.RedirectPorts", appLaunchInfo.getCOMPortMappingEnabled().booleanValue() ? "true" : "false");
        }
        
        // Keyboard hook mode
        KeyPassthroughOption keyModeOption = appLaunchInfo.getKeyPassthroughOption();

        if (LAUNCH_TRACING_ENABLED) {
            Trace.trace(this, "convertToRDPClientParams: keyPassthroughOption=" + keyModeOption);
        }

        // LOCAL maps to "0" and REMOTE to "1". Any other option, including null, maps to "2".
        String keyboardHookMode = null;
        if (keyModeOption == KeyPassthroughOption.LOCAL) {
            keyboardHookMode = "0";
        } else if (keyModeOption == KeyPassthroughOption.REMOTE) {
            keyboardHookMode = "1";
        } else {
            keyboardHookMode = "2";
        }

        clientParams.setLiteralParam("SecuredSettings2.KeyboardHookMode", keyboardHookMode);

        // Bandwidth optimization
        BandwidthProfile bandwidthProfile = appLaunchInfo.getBandwidthProfile();
        // A null profile leaves PerformanceFlags unset. HIGH gives 0, MED_HIGH gives 0x01, MEDIUM
        // gives 0x01|0x02|0x04 = 7, and LOW adds 0x08 for 15. Any other profile throws
        // RuntimeException.
        if (bandwidthProfile != null) {
            int flags = TS_PERF_DISABLE_NOTHING;
            if (bandwidthProfile.equals(BandwidthProfile.HIGH))
                flags &= TS_PERF_DISABLE_NOTHING;
            else if (bandwidthProfile.equals(BandwidthProfile.MED_HIGH))
                flags |= TS_PERF_DISABLE_WALLPAPER;
            else if (bandwidthProfile.equals(BandwidthProfile.MEDIUM))
                flags |= TS_PERF_DISABLE_WALLPAPER | TS_PERF_DISABLE_FULLWINDOWDRAG | TS_PERF_DISABLE_MENUANIMATIONS;
            else if (bandwidthProfile.equals(BandwidthProfile.LOW))
                flags |= TS_PERF_DISABLE_WALLPAPER | TS_PERF_DISABLE_FULLWINDOWDRAG | TS_PERF_DISABLE_MENUANIMATIONS | TS_PERF_DISABLE_THEMING;
            else
                throw new RuntimeException("convertToRDPClientParams had bad bandwidth profile");

            clientParams.setLiteralParam("AdvancedSettings2.PerformanceFlags", Integer.toString(flags));
        }

        // Audio mapping
        clientParams.setLiteralParam("SecuredSettings2.AudioRedirectionMode", appLaunchInfo.getAudioQuality() != null && appLaunchInfo.getAudioQuality().equals(AudioQuality.OFF) ? Integer.toString(RDP_AUDIO_DISABLED) : Integer.toString(RDP_AUDIO_CLIENT));

        // Start program
        clientParams.setStringParam("SecuredSettings2.StartProgram", '#' + appLaunchInfo.getInternalName());

        // Full screen title
        clientParams.setStringParam("FullScreenTitle", appLaunchInfo.getInternalName());

        return clientParams;
    }

    /**
     * Asks every session-control resource to disconnect and returns the worst status seen,
     * starting from the query's own status. It throws unless at least one farm call returned
     * without I/O failure or a swallowed token error.
     */
    public SearchStatus disconnectClientSessions()
    throws AccessTokenException, ResourceUnavailableException,
        ResourceUseException {
        Query query = Support.buildSessionControlQuery();
        QueryResult res = webPNImpl.findResources(query, coreContext, this);
        SearchStatus status = Support.queryStatusToSearchStatus(res.getStatus());
        ResourceUnavailableException firstFailure = null;
        
        // Stays true until at least one farm call completes without an I/O failure
        boolean noResource = true;
        
        Resource[] resources = res.getResources();
        
        // A false result marks the status PARTIAL_PERSISTENT, and an I/O failure marks it
        // PARTIAL_TEMP. Only the first I/O failure is kept, and it becomes the cause if nothing
        // succeeds.
        for (int ii = 0; ii < resources.length; ii++) {
            MPSSessionControl sc = (MPSSessionControl) resources[ii].getBehavior("Citrix.MPS.SessionControl");
            if (sc != null) {
                SearchStatus callStatus = SearchStatus.OK;
                try {
                    boolean disconnected = sc.disconnectSessions(coreContext);
                    noResource = false;
                    if (!disconnected) {
                        callStatus = SearchStatus.PARTIAL_PERSISTENT;
                    }
                } catch (SourceIOException e) {
                    if (LAUNCH_TRACING_ENABLED) {
                        Trace.trace(this, "disconnectClientSessions - failed to disconnect sessions", e);
                    }
                    if (firstFailure == null) {
                        firstFailure = new ResourceUnavailableException("Failure disconnecting sessions",resources[ii].getAttributeString("Citrix.Id"), e);
                    }
                    callStatus = SearchStatus.PARTIAL_TEMP;
                } catch (AccessTokenException e) { 
                    // Token errors are rethrown when the mode is null or ALL, or when the mode is
                    // PRIMARY and the failing resource is at index 0 of the array. Otherwise they
                    // are swallowed, callStatus stays OK, and noResource is not cleared.
                    MultiFarmAuthMode mfamode = webPNImpl.getMultiFarmAuthMode();
                    if (mfamode == null || mfamode.equals(MultiFarmAuthMode.ALL)) {
                        throw e;
                    } else if (mfamode.equals(MultiFarmAuthMode.PRIMARY) && ii == 0) {
                        throw e;
                    } 
                }
                if (callStatus.isHigherPrecedenceThan(status)) {
                    status = callStatus;
                }
            }
        }
                
        // This covers an empty query, resources with no session-control behavior, and farms that
        // all failed. firstFailure may be null when no I/O error occurred.
        if (noResource) {
            throw new ResourceUnavailableException("No sessions could be disconnected", "",firstFailure);
        }
        return status;
    }

    /**
     * Follows the same flow as disconnectClientSessions but calls logoffSessions, with the same
     * status precedence, token-error modes and all-failed exception.
     */
    public SearchStatus logOffClientSessions() throws AccessTokenException, ResourceUnavailableException,
        ResourceUseException {
        Query query = Support.buildSessionControlQuery();
        QueryResult res = webPNImpl.findResources(query, coreContext, this);
        SearchStatus status = Support.queryStatusToSearchStatus(res.getStatus());
        ResourceUnavailableException firstFailure = null;
        
        // Stays true until at least one farm call completes without an I/O failure
        boolean noResource = true;
        
        Resource[] resources = res.getResources();
        
        for (int ii = 0; ii < resources.length; ii++) {
            MPSSessionControl sc = (MPSSessionControl) resources[ii].getBehavior("Citrix.MPS.SessionControl");
            if (sc != null) {
                SearchStatus callStatus = SearchStatus.OK;
                try {
                    boolean loggedOff = sc.logoffSessions(coreContext);
                    noResource = false;
                    if (!loggedOff) {
                        callStatus = SearchStatus.PARTIAL_PERSISTENT;
                    }
                } catch (SourceIOException e) {
                    if (LAUNCH_TRACING_ENABLED) {
                        Trace.trace(this, "logoffClientSessions - failed to logoff sessions", e);
                    }
                    if (firstFailure == null) {
                        firstFailure = new ResourceUnavailableException("Failure logging off sessions",resources[ii].getAttributeString("Citrix.Id"), e);
                    }
                    callStatus = SearchStatus.PARTIAL_TEMP;
                } catch (AccessTokenException e) { 
                    MultiFarmAuthMode mfamode = webPNImpl.getMultiFarmAuthMode();
                    if (mfamode == null || mfamode.equals(MultiFarmAuthMode.ALL)) {
                        throw e;
                    } else if (mfamode.equals(MultiFarmAuthMode.PRIMARY) && ii == 0) {
                        throw e;
                    } 
                }
                if (callStatus.isHigherPrecedenceThan(status)) {
                    status = callStatus;
                }
            }
        }
                
        if (noResource) {
            throw new ResourceUnavailableException("No sessions could be logged off", "",firstFailure);
        }
        return status;
    }
    
    /**
     * Keeps the query's status. Every returned info must be a SessionInfo, or the copy loop throws
     * ClassCastException.
     */
    public SessionInfoSet findReconnectableSessions(boolean appSessions) throws AccessTokenException,
        ResourceUnavailableException {
        Query query = Support.buildReconnectableSessionsQuery(appSessions);
        ResourceInfoSet riset = webPNImpl.findResourceInfos(query, coreContext, this);
        ResourceInfo[] infos = riset.getResources();
        SessionInfo[] sis = new SessionInfo[infos.length];
        for (int ii = 0; ii < infos.length; ii++) {
            sis[ii] = (SessionInfo) infos[ii];
        }
        return new GenericResourceInfoSet(sis,riset.getStatus());
    }

    /**
     * Rebuilds state from what close stored. It returns false if "ActiveFarms" is missing or not a
     * Set, if a stored "AccessConditions" has the wrong type, or if prefs or device recovery
     * fails. A false return can come after activeFarms has already been refilled.
     */
    public boolean tryToRecoverState() {
        Object activeFarmsObj = userEnv.getSessionState().get("ActiveFarms");
        if (activeFarmsObj == null || !(activeFarmsObj instanceof Set)) {
            return false;
        }
        // The existing set is cleared and refilled instead of replaced, because coreContext holds
        // a reference to this exact set object.
        activeFarms.clear();
        Iterator iter = ((Set) activeFarmsObj).iterator();
        while (iter.hasNext()) {
            activeFarms.add(iter.next());
        }
        Object accessConditionsObject = userEnv.getSessionState().get("AccessConditions");
        // A missing "AccessConditions" entry is not a failure; the current conditions are simply
        // kept.
        if (accessConditionsObject != null) {
            if (accessConditionsObject instanceof AccessConditions) {
                coreContext.setAccessConditions((AccessConditions) accessConditionsObject);
            } else {
                return false;
            }
        }
        if (!accessPrefs.recover(userEnv.getSessionState())) {
            return false;
        }
        if (!clientDevice.recover(userEnv.getSessionState())) {
            return false;
        }

        return true;
    }

    /**
     * Looks up one folder by parent path and name. It throws RuntimeException if more than one
     * match returns, and it turns a non-folder match into an empty set with the same status, so
     * callers see it as not found.
     */
    private ResourceInfoSet getFolderInfo(String folder) 
    throws AccessTokenException, ResourceUnavailableException {
        FolderPath fpath = new FolderPath(folder);
        Query query = Support.buildFolderQuery(fpath.getParentPath(), fpath.getName());
        ResourceInfoSet rv = webPNImpl.findAResourceInfo(query, coreContext, this);
        PerfTimer.record("UserContext.getFolderInfo(Search done)");
        if (rv.getResources().length > 1) {
            throw new RuntimeException("More than one resource returned for folder: "+folder);
        }
        if (rv.getResources().length > 0) {
            if (rv.getResources()[0] instanceof FolderInfo) {
                // do nothing, all is well...
            } else {
                rv = new GenericResourceInfoSet(new ResourceInfo[0], rv.getStatus());
            }
        }
        return rv;
    }
    
     /**
      * Computed on first call by scanning the root folder; later calls reuse the cached flag.
      */
     public boolean desktopsAvailable()
    throws AccessTokenException, ResourceUnavailableException {
        if (!availableResourceTypesChecked) {
            initAvailableResourceTypes();
        }
        return desktopsAvailable;    
    }
    public boolean appsAvailable()
    throws AccessTokenException, ResourceUnavailableException {
        if (!availableResourceTypesChecked) {
            initAvailableResourceTypes();
        }
        return appsAvailable;   
    }

    /**
     * If the query throws, availableResourceTypesChecked stays false, so the next call tries
     * again. A null set or array still marks the check as done with both flags false.
     */
    private void initAvailableResourceTypes()
    throws AccessTokenException, ResourceUnavailableException {
        //Find whether published desktops and applications are available
        Query query = Support.buildFolderContentQuery(new FolderPath(null).toString());
        ResourceInfoSet resourceInfoSet = webPNImpl.findResourceInfos(query,coreContext, this);
        if ((resourceInfoSet != null)) {
            ResourceInfo[] resources = resourceInfoSet.getResources();
            if (resources != null) {
                // Each item sets one of the two flags, and the loop stops as soon as both are
                // true. Documents and non-desktop folders count as apps.
                for (int i = 0; i < resources.length; i++ ) {
                    if ( isDisplayAsDesktop(resources[i]) ) {
                        desktopsAvailable = true;
                    } else {
                        appsAvailable = true;
                    }
                    if (desktopsAvailable && appsAvailable) {
                        break;
                    }
                }
            }
        }
        availableResourceTypesChecked = true;
    }

    /**
     * Applications report their own desktop flag, and folders count as desktops when they contain
     * one. Documents and any other type are never desktops.
     */
    private boolean isDisplayAsDesktop (ResourceInfo resource) {
        if (resource instanceof ApplicationInfo) {
           return ((ApplicationInfo)resource).getAppIsDesktop();
        }if (resource instanceof DocumentInfo) {
            return false;
        }if (resource instanceof FolderInfo) {
            return ((FolderInfo)resource).getFolderHasDesktop();
        }
        return false;
    }

    
    
    // *******************************************************************
    // 
    // Context
    //
    // *******************************************************************

    private static class ContextImpl implements Context {
        /**
         * activeFarms is the outer instance's own set, while device info, prefs and the
         * environment are held through wrapper classes set up in the constructor.
         */
        Set activeFarms = null;
        DeviceInfo clientDeviceInfo = null;
        AccessPrefs accessPrefs = null;
        AccessConditions accessConditions = null;
        UserEnvironmentAdaptor envAdaptor = null;
        Map operationCache = null;
        Map screenCache = null;

        /**
         * Device info and prefs are wrapped in the read-only wrapper classes, and the environment
         * in the synchronized adaptor. The operation and screen caches are synchronized maps
         * created once per context, so they last as long as the owning UserContextImpl.
         */
        public ContextImpl(Set activeFarms, DeviceInfo clientDevice,
                AccessPrefs accessPrefs, UserEnvironmentAdaptor userEnv) {
            this.activeFarms = activeFarms;
            this.clientDeviceInfo = new DeviceInfoReadOnlyWrapper(clientDevice);
            this.accessPrefs = new AccessPrefsReadOnlyWrapper(accessPrefs);
            this.envAdaptor = new SynchronizedUserEnvironmentAdaptor(userEnv);
            this.operationCache = Collections.synchronizedMap(new HashMap());
            this.screenCache = Collections.synchronizedMap(new HashMap());
        }

        /**
         * farmName must be non-null because equals is called on it. The result is the first
         * binding's token, or null when no binding has that name.
         */
        public AccessToken getAccessToken(String farmName) {
            AccessToken rv = null;
            Iterator i = activeFarms.iterator();
            while (i.hasNext()) {
                FarmBinding b = (FarmBinding) i.next();
                if (farmName.equals(b.getFarmName())) {
                    rv = b.getAccessToken();
                    break;
                }
            }
            return rv;
        }

        public AccessConditions getAccessConditions() {
            return accessConditions;
        }

        public DeviceInfo getClientDeviceInfo() {
            return clientDeviceInfo;
        }

        public AccessPrefs getAccessPrefs() {
            return accessPrefs;
        }

        public UserEnvironmentAdaptor getUserEnvironment() {
            return envAdaptor;
        }

        /**
         * OPERATION and SCREEN return this context's own maps, and SESSION returns the environment
         * adaptor's session cache. Any other value, including null, throws
         * IllegalArgumentException.
         */
        public Map getCache(CacheType cacheType) {
            Map rv = null;
            if (CacheType.OPERATION == cacheType) {
                rv = operationCache;
            } else if (CacheType.SCREEN == cacheType) {
                rv = screenCache;
            } else if (CacheType.SESSION == cacheType) {
                rv = envAdaptor.getSessionCache();
            } else {
                throw new IllegalArgumentException("Unknown cache type: "
                        + cacheType);
            }
            return rv;
        }

        public Map getOperationCache() {
            return operationCache;
        }

        public Map getScreenCache() {
            return screenCache;
        }
        
        /**
         * This is the only place access conditions are stored; the outer class reads and writes
         * them only through this context.
         */
        public void setAccessConditions(AccessConditions accessConditions) {
            this.accessConditions = accessConditions;
        }
    }
}
