/*
 * Thrown, for example, by MPSLaunch when a streamed launch finds no streaming profile.
 */
package com.pelvaro.wing;

/** The resource does not support the operation. */
public class UnsupportedResourceOperationException extends ResourceUseException {
  public UnsupportedResourceOperationException(String message, String resourceId) {
    super(message, resourceId, null);
  }
}
