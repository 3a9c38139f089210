/*
 * Gives sources the user's token for each farm and the access conditions; MPSSource sends both
 * with every call and asks nothing of a farm with no token.
 */
package com.pelvaro.wing.core;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.types.AccessConditions;

/** The user on whose behalf a query runs. */
public interface Context {
  /** The user's token for the named farm, or null when the user is not bound to it. */
  AccessToken getAccessToken(String farmName);
  AccessConditions getAccessConditions();
}
