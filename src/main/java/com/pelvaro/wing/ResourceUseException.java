/*
 * Checked base exception for resource failures; keeps the failing resource's id next to the
 * message and an optional cause.
 */
package com.pelvaro.wing;

/** A resource could not be used; carries the resource's id. */
public class ResourceUseException extends Exception {
  private final String resourceId;

  public ResourceUseException(String message, String resourceId, Throwable cause) {
    super(message, cause);
    this.resourceId = resourceId;
  }

  public String getResourceId() {
    return resourceId;
  }
}
