/*
 * Offers a static helper that loads a named resource relative to a given class through
 * Class.getResourceAsStream.
 */
package com.pelvaro.wing.platform;

import java.io.InputStream;

/** Access to what the running platform provides. */
public final class Platform {
  private Platform() {
  }

  /** A resource on the class path beside the class, or null when there is none. */
  public static InputStream getClassResourceStream(Class c, String name) {
    return c.getResourceAsStream(name);
  }
}
