/*
 * Launch result for streamed clients that never changes; MPSLaunch fills it from the published
 * name and the farm's streamProfile setting, with no call to the farm.
 */
package com.pelvaro.wing;

/** A launch that streams the application to the client from its profile. */
public class StreamedAppLaunchInfo extends CommonAppLaunchInfo {
  private final String internalName, profileLocation;

  public StreamedAppLaunchInfo(String internalName, String profileLocation) {
    this.internalName = internalName;
    this.profileLocation = profileLocation;
  }

  public String getInternalName() { return internalName; }
  public String getProfileLocation() { return profileLocation; }
}
