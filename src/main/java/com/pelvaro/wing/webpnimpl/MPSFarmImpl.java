/*
 * Represents one MPS farm by wrapping a single Source and forwarding access-token checks, password
 * changes and name lookups straight to it. The constructor rejects a null source, so the
 * forwarding methods can use it without checks.
 */
package com.pelvaro.wing.webpnimpl;

import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.wing.AccessTokenValidity;
import com.pelvaro.wing.SourceIOException;
import com.pelvaro.wing.core.Source;
import com.pelvaro.wing.types.ChangePasswordResult;
import com.pelvaro.wing.webpn.MPSFarm;

final class MPSFarmImpl implements MPSFarm {
  /**
   * Creates a new MPS farm.
   */
  public MPSFarmImpl(Source source) {
    if (source == null) {
      throw new IllegalArgumentException("source must be non-null");
    }

    this.source = source;
  }

  /**
   * Assigned only in the constructor and never changed afterwards.
   */
  private Source source;

	/**
	 * Is this access token valid?
	 */
	public AccessTokenValidity checkAccessTokenWithExpiry(AccessToken accessToken)
	  throws SourceIOException {
		return this.source.checkAccessTokenWithExpiry(accessToken);
	}	
	
  public ChangePasswordResult changePassword(AccessToken accessToken, String oldPassword, String
                                             newPassword) throws SourceIOException {
    // WebPNImpl tries farms in order and stops at the first result from this call that is not
    // NOT_SUPPORTED.
    return this.source.changePassword(accessToken, oldPassword, newPassword);
  }
  
	/**
	 * Returns the name of this MPS Farm.
	 */
	public String getName() {
		return this.source.getName();
	}	
}
