/*
 * A search result: the resources found together with a SearchStatus for how complete the search
 * was.
 */
package com.pelvaro.wing.webpn;

/** The resources a search found and how complete it was. */
public interface ResourceInfoSet {
  ResourceInfo[] getResources();
  SearchStatus getStatus();
}
