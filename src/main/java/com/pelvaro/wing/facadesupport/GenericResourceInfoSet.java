/*
 * Pairs a resource array with a search status in one immutable holder; implementing both
 * ApplicationInfoSet and SessionInfoSet lets one type carry either kind of result.
 */
package com.pelvaro.wing.facadesupport;

import com.pelvaro.wing.webpn.ApplicationInfoSet;
import com.pelvaro.wing.webpn.ResourceInfo;
import com.pelvaro.wing.webpn.SearchStatus;
import com.pelvaro.wing.webpn.SessionInfoSet;

/** Resources and the status of the search that found them. */
public class GenericResourceInfoSet implements ApplicationInfoSet, SessionInfoSet {
  private final ResourceInfo[] resources;
  private final SearchStatus status;

  public GenericResourceInfoSet(ResourceInfo[] resources, SearchStatus status) {
    this.resources = resources;
    this.status = status;
  }

  /**
   * Returns the stored array itself, so changes to its elements are seen by every holder of this
   * set.
   */
  public ResourceInfo[] getResources() { return resources; }
  public SearchStatus getStatus() { return status; }
}
