/*
 * A leaf provider for one farm that adds credential checks and password changes; MPSSource
 * implements it, and a farm it can't reach shows up as SourceIOException.
 */
package com.pelvaro.wing.core;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.types.ChangePasswordResult;

/** A provider at a leaf of the engine: one farm. */
public interface Source extends Provider {
  String getName();
  AccessTokenValidity checkAccessTokenWithExpiry(AccessToken accessToken) throws SourceIOException;
  ChangePasswordResult changePassword(AccessToken accessToken, String oldPassword, String newPassword)
    throws SourceIOException;
}
