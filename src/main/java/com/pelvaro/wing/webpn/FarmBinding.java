/*
 * Pairs a farm name with the access token the user presents to that farm; both are fixed at
 * construction, and UserContext keeps these in its active-farm set.
 */
package com.pelvaro.wing.webpn;

import com.pelvaro.authentication.tokens.AccessToken;

/** A farm the user is bound to and the token used there. */
public class FarmBinding {
  private final String farmName;
  private final AccessToken accessToken;

  public FarmBinding(String farmName, AccessToken accessToken) {
    this.farmName = farmName;
    this.accessToken = accessToken;
  }

  public String getFarmName() { return farmName; }
  public AccessToken getAccessToken() { return accessToken; }
}
