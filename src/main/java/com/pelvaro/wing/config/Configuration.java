/*
 * Keeps the farm list by reference, so changes made to the list after construction show through
 * getMPSFarmConfigs; the global settings are kept beside it.
 */
package com.pelvaro.wing.config;

import java.util.List;

/** The farms to use and the settings that apply to all of them. */
public class Configuration {
  private final List farmConfigs;
  private final GlobalConfig globalConfig;

  /** @param farmConfigs MPSFarmConfig entries, in the order the farms are asked */
  public Configuration(List farmConfigs, GlobalConfig globalConfig) {
    this.farmConfigs = farmConfigs;
    this.globalConfig = globalConfig;
  }

  public List getMPSFarmConfigs() { return farmConfigs; }
  public GlobalConfig getGlobalConfig() { return globalConfig; }
}
