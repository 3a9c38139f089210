/*
 * ResourceUseException with no cause, for a resource id that can't be used.
 */
package com.pelvaro.wing;

/** The resource does not exist or is disabled. */
public class NoSuchResourceException extends ResourceUseException {
  public NoSuchResourceException(String message, String resourceId) {
    super(message, resourceId, null);
  }
}
