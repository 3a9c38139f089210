/*
 * Mutable holder for a remote launch, whose getters and setters do no checks; every field starts
 * as null or false, and MPSLaunch fills only the address, ticket, name, seamless flag, display
 * size, colour depth and audio.
 */
package com.pelvaro.wing;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.types.AppDisplaySize;
import com.pelvaro.wing.types.AudioQuality;
import com.pelvaro.wing.types.BandwidthProfile;
import com.pelvaro.wing.types.ColorDepth;
import com.pelvaro.wing.types.KeyPassthroughOption;
import com.pelvaro.wing.types.ServiceLocation;

/** A launch on a remote server: where to connect, with what ticket and settings. */
public class AppLaunchInfo extends CommonAppLaunchInfo {
  /**
   * Host and port of the server to connect to; MPSLaunch parses them from the farm's address reply
   * and uses port 0 when there is no colon.
   */
  private ServiceLocation serverAddress;
  /**
   * MPSLaunch puts an MPSAuthTicket here, built from the reply's ticket fields rather than from
   * the user's own credentials.
   */
  private AccessToken accessToken;
  private boolean useSmartCardAuth, usePassthroughAuth, seamless;
  /**
   * MPSLaunch gives both fields the same published size, so a caller can change displaySize and
   * still read the farm's value from publishedDisplaySize.
   */
  private AppDisplaySize publishedDisplaySize, displaySize;
  private ColorDepth colorDepth;
  /**
   * Boxed, so unlike the flags above they can be null; MPSLaunch never sets them.
   */
  private Boolean clientPrintingEnabled, comPortMappingEnabled;
  private KeyPassthroughOption keyPassthroughOption;
  private BandwidthProfile bandwidthProfile;
  /**
   * Set only when the farm published an audio setting; otherwise it stays null.
   */
  private AudioQuality audioQuality;
  /**
   * The published name, which is also the app value sent in the farm's Launch request.
   */
  private String internalName;

  public ServiceLocation getServerAddress() { return serverAddress; }
  public void setServerAddress(ServiceLocation v) { serverAddress = v; }
  public AccessToken getAccessToken() { return accessToken; }
  public void setAccessToken(AccessToken v) { accessToken = v; }
  public boolean getUseSmartCardAuth() { return useSmartCardAuth; }
  public void setUseSmartCardAuth(boolean v) { useSmartCardAuth = v; }
  public boolean getUsePassthroughAuth() { return usePassthroughAuth; }
  public void setUsePassthroughAuth(boolean v) { usePassthroughAuth = v; }
  public boolean getSeamless() { return seamless; }
  public void setSeamless(boolean v) { seamless = v; }
  public AppDisplaySize getPublishedDisplaySize() { return publishedDisplaySize; }
  public void setPublishedDisplaySize(AppDisplaySize v) { publishedDisplaySize = v; }
  public AppDisplaySize getDisplaySize() { return displaySize; }
  public void setDisplaySize(AppDisplaySize v) { displaySize = v; }
  public ColorDepth getColorDepth() { return colorDepth; }
  public void setColorDepth(ColorDepth v) { colorDepth = v; }
  public Boolean getClientPrintingEnabled() { return clientPrintingEnabled; }
  public void setClientPrintingEnabled(Boolean v) { clientPrintingEnabled = v; }
  public Boolean getCOMPortMappingEnabled() { return comPortMappingEnabled; }
  public void setCOMPortMappingEnabled(Boolean v) { comPortMappingEnabled = v; }
  public KeyPassthroughOption getKeyPassthroughOption() { return keyPassthroughOption; }
  public void setKeyPassthroughOption(KeyPassthroughOption v) { keyPassthroughOption = v; }
  public BandwidthProfile getBandwidthProfile() { return bandwidthProfile; }
  public void setBandwidthProfile(BandwidthProfile v) { bandwidthProfile = v; }
  public AudioQuality getAudioQuality() { return audioQuality; }
  public void setAudioQuality(AudioQuality v) { audioQuality = v; }
  public String getInternalName() { return internalName; }
  public void setInternalName(String v) { internalName = v; }
}
