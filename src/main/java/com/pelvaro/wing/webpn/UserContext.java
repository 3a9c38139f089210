/*
 * Holds one user's state against a WebPN and serves everything that user does: browsing folders,
 * finding resources, launching them and controlling sessions. Searches cover the farms named by
 * the FarmBindings in getActiveFarms, each queried with its own token. Launch results are turned
 * into an ICA file, RAD file or RDP parameters by the convert methods, and close stores
 * preferences, device, bindings and access conditions for a later recover.
 */
package com.pelvaro.wing.webpn;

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
import com.pelvaro.wing.StreamedAppLaunchInfo;
import com.pelvaro.wing.UserEnvironmentAdaptor;
import com.pelvaro.wing.types.AccessConditions;
import com.pelvaro.wing.types.FolderResourceTypeFlags;

import java.util.Set;

/** One user's session with a WebPN: farm bindings, preferences, browsing and launching. */
public interface UserContext {
  WebPN getWebPN();
  UserEnvironmentAdaptor getEnvironmentAdaptor();
  AccessPrefs getAccessPrefs();
  /** The user's FarmBindings; add one to bind a farm. */
  Set getActiveFarms();
  /**
   * Returns the binding for that farm name, or null when the user has none, as the tests show.
   */
  FarmBinding getActiveFarm(String farmName);
  DeviceInfo getClientDevice();
  AccessConditions getAccessConditions();
  /**
   * The tests show the same conditions object comes back after close and recoverUserContext.
   */
  void setAccessConditions(AccessConditions c);
  /** Saves this context to the session, for WebPNBuilder.recoverUserContext. */
  void close();
  /**
   * Paths are accepted with or without leading or trailing slashes ("/", "Office/", "/Office"); an
   * unknown folder gives null while every farm answers, but ResourceUnavailableException once a
   * farm is down.
   */
  FolderContentInfo findFolderContent(String folder)
    throws AccessTokenException, ResourceUnavailableException;
  /**
   * The flags limit which resource types are returned and counted by getNumChildren.
   */
  FolderContentInfo findFolderContent(String folder, FolderResourceTypeFlags flags)
    throws AccessTokenException, ResourceUnavailableException;
  /**
   * Matches on the extension of the file name, best player first; a name without an extension
   * raises IllegalArgumentException.
   */
  ApplicationInfoSet findDocumentPlayersByExt(String fileName)
    throws AccessTokenException, ResourceUnavailableException;
  /**
   * Returns null for an unknown id or one a global filter hides.
   */
  ResourceInfo findResourceInfo(String resourceId) throws AccessTokenException, ResourceUnavailableException;
  ResourceInfoSet findAllVisibleResources() throws AccessTokenException, ResourceUnavailableException;
  /**
   * Uses the client type in getAccessPrefs; an unknown or filtered id raises
   * NoSuchResourceException, and a streaming preference raises UnsupportedOperationException.
   */
  AppLaunchInfo launchApp(String resourceId)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException;
  /**
   * The params choose the client type; streaming a resource that can't be streamed raises
   * UnsupportedResourceOperationException.
   */
  CommonAppLaunchInfo launchApp(String resourceId, AppLaunchParams appLaunchParams)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException;
  AppLaunchInfo launchDoc(String documentId, String fileLocation)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException;
  CommonAppLaunchInfo launchDoc(String documentId, String fileLocation, AppLaunchParams appLaunchParams)
    throws AccessTokenException, NoSuchResourceException, ResourceUseException;
  /**
   * Either file may be null; the launch's values override the base file and the merge file
   * overrides both, e.g. a base TWIMode of On comes out Off while a merged Address beats the
   * farm's.
   */
  ICAFile convertToICAFile(AppLaunchInfo appLaunchInfo, ICAFile baseIcaFile, ICAFile mergeIcaFile);
  RADFile convertToRADFile(StreamedAppLaunchInfo appLaunchInfo);
  ClientParams convertToRDPClientParams(AppLaunchInfo appLaunchInfo, ClientParams baseClientParams)
    throws LaunchConversionException;
  /**
   * Returns the combined status: PARTIAL_PERSISTENT when a farm lacks session control,
   * PARTIAL_TEMP when one is down; under MultiFarmAuthMode ALL one refused token raises
   * AccessTokenException.
   */
  SearchStatus disconnectClientSessions()
    throws AccessTokenException, ResourceUnavailableException, ResourceUseException;
  SearchStatus logOffClientSessions()
    throws AccessTokenException, ResourceUnavailableException, ResourceUseException;
  /**
   * True lists application sessions, false desktop sessions; disconnected sessions are still
   * listed.
   */
  SessionInfoSet findReconnectableSessions(boolean appSessions)
    throws AccessTokenException, ResourceUnavailableException;
  /**
   * Depends on the user: in the tests other credentials on the same farms see apps but no desktop.
   */
  boolean desktopsAvailable() throws AccessTokenException, ResourceUnavailableException;
  boolean appsAvailable() throws AccessTokenException, ResourceUnavailableException;
}
