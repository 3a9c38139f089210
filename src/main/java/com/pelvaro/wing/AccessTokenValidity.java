/*
 * Pairs a validation result with a count of days; the count can still change after construction,
 * but the warning flag depends on the result alone.
 */
package com.pelvaro.wing;

import com.pelvaro.wing.types.AccessTokenValidationResult;

/** The result of a credential check and the days until the password expires. */
public class AccessTokenValidity {
  private final AccessTokenValidationResult result;
  /**
   * Left non-final so setDaysUntilPasswordExpiry can change it; MPSSource passes 0 when the reply
   * has no days entry.
   */
  private int days;

  public AccessTokenValidity(AccessTokenValidationResult result, int days) {
    this.result = result;
    this.days = days;
  }

  public AccessTokenValidationResult getValidationResult() { return result; }
  public int getDaysUntilPasswordExpiry() { return days; }
  public void setDaysUntilPasswordExpiry(int days) { this.days = days; }

  /** True when the password is in its expiry period. */
  public boolean isPasswordWarningRequired() {
    return result == AccessTokenValidationResult.SUCCESS_IN_EXPIRY_PERIOD;
  }
}
