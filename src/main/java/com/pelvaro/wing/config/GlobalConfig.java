/*
 * Holds one setting, the multi-farm authentication mode, which can't change after construction;
 * Example passes ALL.
 */
package com.pelvaro.wing.config;

import com.pelvaro.wing.types.MultiFarmAuthMode;

/** Settings that apply to all farms. */
public class GlobalConfig {
  private final MultiFarmAuthMode multiFarmAuthMode;

  public GlobalConfig(MultiFarmAuthMode multiFarmAuthMode) {
    this.multiFarmAuthMode = multiFarmAuthMode;
  }

  public MultiFarmAuthMode getMultiFarmAuthenticationMode() {
    return multiFarmAuthMode;
  }
}
