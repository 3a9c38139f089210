/*
 * Tells success from failure; a credential in its expiry period still counts as success.
 */
package com.pelvaro.wing.types;

/** Outcome of a credential check. */
public enum AccessTokenValidationResult {
  SUCCESS, SUCCESS_IN_EXPIRY_PERIOD, FAILURE;

  public boolean isSuccess() {
    return this != FAILURE;
  }
}
