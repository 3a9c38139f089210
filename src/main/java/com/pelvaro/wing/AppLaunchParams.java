/*
 * Carries the client type of one launch; MPSLaunch reads its access method to choose between a
 * streamed launch and a remote one.
 */
package com.pelvaro.wing;

import com.pelvaro.wing.types.ClientType;

/** What a launch is for. */
public class AppLaunchParams {
  private final ClientType clientType;

  public AppLaunchParams(ClientType clientType) {
    this.clientType = clientType;
  }

  public ClientType getLaunchClientType() {
    return clientType;
  }
}
