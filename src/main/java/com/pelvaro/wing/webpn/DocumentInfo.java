/*
 * A document resource; it adds no state to ResourceInfo's id and display name.
 */
package com.pelvaro.wing.webpn;

/** A published document. */
public class DocumentInfo extends ResourceInfo {
  public DocumentInfo(String id, String displayName) {
    super(id, displayName);
  }
}
