/*
 * Farm entry that never changes; MPSSource uses the name as its source name and resource id
 * prefix, and builds its HTTP URL from the address's host and port.
 */
package com.pelvaro.wing.config;

import com.pelvaro.wing.types.ServiceAddress;

/** One farm: its name and where its service listens. */
public class MPSFarmConfig {
  private final String farmName;
  private final ServiceAddress address;

  public MPSFarmConfig(String farmName, ServiceAddress address) {
    this.farmName = farmName;
    this.address = address;
  }

  public String getFarmName() { return farmName; }
  public ServiceAddress getAddress() { return address; }
}
