/*
 * One application's view of its configured farms and of the engine that serves queries, shared by
 * the UserContexts built over it. Filters added here apply to every user's searches and launches,
 * and the multi-farm mode decides how a farm refusing a token is treated.
 */
package com.pelvaro.wing.webpn;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.Component;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.types.ChangePasswordResult;
import com.pelvaro.wing.types.MultiFarmAuthMode;

/** One web application's view of its farms; build it with a WebPNBuilder. */
public interface WebPN {
  MPSFarm[] getMPSFarms();
  MPSFarm getMPSFarm(String farmName);
  AccessTokenValidity checkAccessTokenWithExpiry(AccessToken accessToken) throws SourceIOException;
  ChangePasswordResult changePassword(AccessToken accessToken, String oldPassword, String newPassword)
    throws SourceIOException;
  void addGlobalFilter(Filter filter);
  Component getEngine();
  /**
   * Under ALL one refused token fails the whole call; under ANY the call goes on with the farms
   * that accept.
   */
  void setMultiFarmAuthMode(MultiFarmAuthMode mode);
  MultiFarmAuthMode getMultiFarmAuthMode();
}
