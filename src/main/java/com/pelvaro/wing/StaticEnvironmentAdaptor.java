/*
 * Supplies resources by group and name, and bundle factories by bundle name; Example supplies no
 * resources and loads bundles through ResourceBundle.getBundle.
 */
package com.pelvaro.wing;

import com.pelvaro.wing.util.ResourceBundleFactory;

import java.io.IOException;
import java.io.InputStream;

/** What the web application gives every WebPN: its resources and localized strings. */
public interface StaticEnvironmentAdaptor {
  /** A resource of the named group, or null when there is none. */
  InputStream getResourceStream(String group, String name) throws IOException;

  ResourceBundleFactory getResourceBundleFactory(String bundleName);
}
