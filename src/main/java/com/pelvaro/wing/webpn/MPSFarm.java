/*
 * One configured farm, looked up by name through WebPN; it checks a user's access token, reporting
 * its expiry, and changes passwords, raising SourceIOException on farm I/O failures.
 */
package com.pelvaro.wing.webpn;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.types.ChangePasswordResult;

/** A farm: it checks and changes users' passwords. */
public interface MPSFarm {
  String getName();
  AccessTokenValidity checkAccessTokenWithExpiry(AccessToken accessToken) throws SourceIOException;
  ChangePasswordResult changePassword(AccessToken accessToken, String oldPassword, String newPassword)
    throws SourceIOException;
}
