/*
 * Checked exception carrying a LaunchConversionErrorType, so callers can tell failures apart
 * through getErrorType rather than through the message.
 */
package com.pelvaro.wing;

import com.pelvaro.wing.types.LaunchConversionErrorType;

/** A launch could not be converted for a client. */
public class LaunchConversionException extends Exception {
  private final LaunchConversionErrorType errorType;

  public LaunchConversionException(String message, LaunchConversionErrorType errorType) {
    super(message);
    this.errorType = errorType;
  }

  public LaunchConversionErrorType getErrorType() {
    return errorType;
  }
}
