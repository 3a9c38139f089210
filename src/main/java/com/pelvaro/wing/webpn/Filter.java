/*
 * Tests one resource for one user; the tests show a global filter returning false hides the
 * resource from listings, lookups and launches.
 */
package com.pelvaro.wing.webpn;

/** Decides whether a user may see a resource. */
public interface Filter {
  boolean doFilter(ResourceInfo resource, UserContext user);
}
