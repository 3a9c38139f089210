/*
 * ResourceUseException whose two-argument constructor passes a null cause, while the
 * three-argument one keeps the failure underneath.
 */
package com.pelvaro.wing;

/** The resource, or whether it exists, could not be reached. */
public class ResourceUnavailableException extends ResourceUseException {
  public ResourceUnavailableException(String message, String resourceId) {
    this(message, resourceId, null);
  }

  public ResourceUnavailableException(String message, String resourceId, Throwable cause) {
    super(message, resourceId, cause);
  }
}
