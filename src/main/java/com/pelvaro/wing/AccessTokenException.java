/*
 * Checked exception that MPSSource.call throws when a farm replies AccessDenied.
 */
package com.pelvaro.wing;

/** A farm refused the user's access token. */
public class AccessTokenException extends Exception {
  public AccessTokenException(String message) {
    super(message);
  }
}
